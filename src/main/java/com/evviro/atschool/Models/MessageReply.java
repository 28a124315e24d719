/*
 * Holds one reply within a Message, bound by Gson to the keys "replyMessageTime", "repliedBy",
 * "replyMessage" and "isRead".
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageReply {
    @Expose
    @SerializedName("replyMessageTime")
    private String replyMessageTime;
    @Expose
    @SerializedName("repliedBy")
    private String replySentBy;
    /**
     * Carries the reply text from "replyMessage", while replySentBy above comes from "repliedBy".
     */
    @Expose
    @SerializedName("replyMessage")
    private String messageReply;
    /**
     * A read flag of the reply itself, separate from the parent Message's isRead; false when the
     * key is absent.
     */
    @Expose
    @SerializedName("isRead")
    private boolean isRead;

    public String getMessageReply() {
        return messageReply;
    }

    public void setMessageReply(String messageReply) {
        this.messageReply = messageReply;
    }

    public String getReplyMessageTime() {
        return replyMessageTime;
    }

    public void setReplyMessageTime(String replyMessageTime) {
        this.replyMessageTime = replyMessageTime;
    }

    public String getReplySentBy() {
        return replySentBy;
    }

    public void setReplySentBy(String replySentBy) {
        this.replySentBy = replySentBy;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
