package com.lanlenia.thehub.services;

import java.io.Serializable;

/**
 * One running download's notification: the file's tag and the notification id it is shown
 * under. Lists of these travel between the download receiver and services as the
 * "NotificationList" extra, hence Serializable. Not the server command of
 * notification.NotificationDTO.
 */
public class NotificationDTO implements Serializable {

    private String TAG;
    private int Id;

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public void setId(int id) {
        Id = id;
    }
}
