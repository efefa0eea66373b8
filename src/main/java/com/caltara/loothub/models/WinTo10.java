/*
 * Holds one entry of the 10 to Win invitation list as the server gives it; its flags are kept as
 * strings, while expired is an int.
 */
package com.caltara.loothub.models;

/**
 * One invitation of the 10 to Win list.
 */
public class WinTo10 {

    private String imatrixId, dateTime, isActive, isAccepted, inviteUrl;
    private int expired;

    public WinTo10(String imatrixId, String dateTime, String isActive, String isAccepted, String inviteUrl, int expired) {
        this.imatrixId = imatrixId;
        this.dateTime = dateTime;
        this.isActive = isActive;
        this.isAccepted = isAccepted;
        this.inviteUrl = inviteUrl;
        this.expired = expired;
    }
}
