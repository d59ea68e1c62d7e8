package com.fenvenex.sdk.model;

/**
 * An uploaded file, as the files endpoint returns it; its href is posted in a message.
 */
public class Attachment extends BaseModel {
}
