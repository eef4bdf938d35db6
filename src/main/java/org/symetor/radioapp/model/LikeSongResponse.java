package org.symetor.radioapp.model;

import java.util.ArrayList;

/**
 * The answer to a like: its status ("Item saved." on success), the stored favourite, and for a
 * signed-in user the changed songs and the newest like date.
 */
public class LikeSongResponse {

    private String status;
    private Song favorite;
    private ArrayList<Song> songs;
    private String lastLikeDate;

    public String getStatus() {
        return status;
    }

    public Song getFavorite() {
        return favorite;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getLastLikeDate() {
        return lastLikeDate;
    }
}
