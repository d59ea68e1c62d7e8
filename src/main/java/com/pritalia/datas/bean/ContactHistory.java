/*
 * Records one contact event between a sender and a receiver, with a creation time, nickname,
 * picture and type. Sorting puts the newest entry first. Identity depends only on the creation
 * time and the two ids, so the nickname, picture and type do not affect equals or hashCode.
 */
package com.pritalia.datas.bean;

//{"content": "", "create": 1422615791535, "receiverId": 128, "published": 1422615767114, "senderId": 18, "picture": {"status": "A", "type": "Selfie", "id": 11, "picturePathOriginal": "/pictures/01/f9/da/3f/10-800x600.jpg", "picturePathThumbnail": "/pictures/01/f9/da/3f/10-96x96.jpg", "picturePathAvatar": "/pictures/01/f9/da/3f/10-400x400.jpg", "profilId": 8}}
public class ContactHistory implements Comparable<ContactHistory> {

    private long created;
    private long receiverId;
    private long senderId;
    private String nickname;
    private Picture picture;
    private String type;

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sorts by descending created time. If this.created is 100 and other.created is 200, the
     * difference is 100, which is positive, so the result is 1 and this entry sorts after the
     * newer one. Equal times give 0 whatever the ids.
     */
    @Override
    public int compareTo(ContactHistory otherHistory) {
        int result = 0;
        if (this != otherHistory) {
            if (otherHistory.created - created < 0)
                result = -1;
            else if (otherHistory.created - created > 0)
                result = 1;
        }
        return result;
    }

    /**
     * Nickname, picture and type are ignored, so two entries with the same time, sender and
     * receiver are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactHistory that = (ContactHistory) o;
        return created == that.created && receiverId == that.receiverId && senderId == that.senderId;
    }

    /**
     * Folds each long into an int with the high and low 32 bits XORed, then combines the three
     * with multiplier 31. It uses the same fields as equals.
     */
    @Override
    public int hashCode() {
        int result = (int) (created ^ (created >>> 32));
        result = 31 * result + (int) (receiverId ^ (receiverId >>> 32));
        result = 31 * result + (int) (senderId ^ (senderId >>> 32));
        return result;
    }
}
