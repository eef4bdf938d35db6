package org.symetor.radioapp.model;

import java.util.ArrayList;

/**
 * The answer to a login: the user's id, favourites and newest like date.
 */
public class LoginInfo {

    private String id;
    private ArrayList<Song> songs;
    private String lastLikeDate;

    public String getId() {
        return id;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getLastLikeDate() {
        return lastLikeDate;
    }
}
