package com.fenvenex.sdk.model;

/**
 * The signed-in user's conversation with the business.
 */
public class Conversation extends BaseModel {
	private int unreadCount;

	public int getUnreadCount() {
		return unreadCount;
	}
}
