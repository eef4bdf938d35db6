package org.symetor.radioapp.model;

import java.util.ArrayList;

/**
 * The user's songs changed since the last like date; success is 1 when the request succeeded.
 */
public class UserUpdatedSongsResponse {

    private int success;
    private ArrayList<Song> songs;
    private String lastLikeDate;

    public int getSuccess() {
        return success;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getLastLikeDate() {
        return lastLikeDate;
    }
}
