/*
 * Wraps a list of Message whose field has no Gson annotations, so an @Expose-only Gson leaves it
 * to setmMessagesList.
 */
package com.evviro.atschool.Models;

import java.util.List;

public class MessagesResponse {

    private List<Message> mMessagesList;

    public List<Message> getmMessagesList() {
        return mMessagesList;
    }

    public void setmMessagesList(List<Message> mMessagesList) {
        this.mMessagesList = mMessagesList;
    }

}
