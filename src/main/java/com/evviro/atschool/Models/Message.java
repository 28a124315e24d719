/*
 * Holds one message as Gson maps it from JSON, with its replies as a nested list of MessageReply.
 * Several JSON keys differ from the field names, so renaming a key means changing its
 * @SerializedName, not the field. Three view-state flags carry no JSON mapping and change only
 * through their setters.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Message {
    @Expose
    @SerializedName("messageId")
    private String messageId;
    @Expose
    @SerializedName("messageTime")
    private String messageSentTime;
    @Expose
    @SerializedName("senderName")
    private String sentBy;
    @Expose
    @SerializedName("studentName")
    private String studentName;
    @Expose
    @SerializedName("message")
    private String messageString;
    /**
     * A missing "isRead" key leaves this primitive at false.
     */
    @Expose
    @SerializedName("isRead")
    private boolean isRead;
    /**
     * The blank line does not detach these annotations: they still bind the key "replys" to
     * messageReplies, which stays null when the key is absent.
     */
    @Expose
    @SerializedName("replys")

    private List<MessageReply> messageReplies;
    private boolean isReply = false;
    private boolean isCheckBoxVisible = false;
    private boolean isChecked = false;


    public String getMessageString() {
        return messageString;
    }

    public void setMessageString(String messageString) {
        this.messageString = messageString;
    }

    public String getMessageSentTime() {
        return messageSentTime;
    }

    public void setMessageSentTime(String messageSentTime) {
        this.messageSentTime = messageSentTime;
    }

    public String getSentBy() {
        return sentBy;
    }

    public void setSentBy(String sentBy) {
        this.sentBy = sentBy;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * Returns the stored list itself, which may be null, so a caller's edits to it are seen by
     * this message.
     */
    public List<MessageReply> getMessageReplies() {
        return messageReplies;
    }

    public void setMessageReplies(List<MessageReply> messageReplies) {
        this.messageReplies = messageReplies;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public boolean isCheckBoxVisible() {
        return isCheckBoxVisible;
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        isCheckBoxVisible = checkBoxVisible;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
