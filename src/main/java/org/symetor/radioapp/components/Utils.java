package org.symetor.radioapp.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.asynctask.LikeSongAsyncTask;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.LikeSongResponse;
import org.symetor.radioapp.model.Song;
import org.obteren.radioappcore.R;

/**
 * Shared helpers: strings, the device id, favourites and the push token.
 */
public class Utils {
    /**
     * Request code of the READ_PHONE_STATE request, answered in PlayerActivity.
     */
    public static final int PERMISSION_REQUEST_CODE = 11;
    /**
     * Preference holding the generated id of a device without ANDROID_ID.
     */
    private static final String GENERATED_DEVICE_ID = "GeneratedDeviceId";

    public static boolean isNotEmptyString(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isEmptyString(String s) {
        return !isNotEmptyString(s);
    }

    /**
     * Drops a leading U+FEFF; null stays null.
     */
    public static String removeUTF8BOM(String s) {
        if (s != null && s.startsWith("\uFEFF")) {
            return s.substring(1);
        }
        return s;
    }

    /**
     * The udid sent to the server: the device's ANDROID_ID, or when there is none a random UUID
     * made once and kept in the preferences. Never null.
     */
    public static synchronized String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isNotEmptyString(id)) {
            return id;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        id = prefs.getString(GENERATED_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(GENERATED_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * True when READ_PHONE_STATE is granted or someone is signed in.
     */
    public static boolean checkLikeSongPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                || Profile.getCurrentProfile() != null;
    }

    /**
     * Offers to grant READ_PHONE_STATE or to sign in. A null loginButton falls back to the
     * PlayerActivity's one at the time of the click.
     */
    public static void showLikeSongPermissions(final Activity activity, final Button loginButton, final Tracker tracker) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_dialog_message)
                .setPositiveButton(R.string.permission_grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPermissionEvent(tracker, "Grant");
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.permission_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPermissionEvent(tracker, "Login");
                        Button button = loginButton;
                        if (button == null && activity instanceof PlayerActivity) {
                            button = ((PlayerActivity) activity).loginButton;
                        }
                        if (button != null) {
                            button.performClick();
                        }
                    }
                })
                .show();
    }

    private static void sendPermissionEvent(Tracker tracker, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Permissions")
                    .setAction("Read Phone State - Dialog")
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Whether the song is among PlayerActivity.myFavorites (same artist and title).
     */
    public static boolean checkSong(Song song) {
        return song != null && PlayerActivity.myFavorites.contains(song);
    }

    /**
     * A like button of a favourite is selected, pressed and not clickable; of any other song the
     * reverse.
     */
    public static void checkSong(ImageView likeButton, Song song) {
        boolean liked = checkSong(song);
        likeButton.setSelected(liked);
        likeButton.setPressed(liked);
        likeButton.setClickable(!liked);
    }

    public static void clickLikeSong(ImageView likeButton, Song song, PlayerActivity activity, Tracker tracker, Button loginButton) {
        if (checkLikeSongPermissions(activity)) {
            new LikeSongAsyncTask(activity, song, tracker, likeButton).execute();
        } else {
            showLikeSongPermissions(activity, loginButton, tracker);
        }
    }

    public static void clickLikeSong(ArrayList<ImageView> likeButtons, Song song, PlayerActivity activity, Tracker tracker, Button loginButton) {
        if (checkLikeSongPermissions(activity)) {
            new LikeSongAsyncTask(activity, song, tracker, likeButtons).execute();
        } else {
            showLikeSongPermissions(activity, loginButton, tracker);
        }
    }

    /**
     * Applies the server's changed songs to the favourites table: those marked deleted are
     * removed, the others stored. Then stores lastLikeDate unless it is null. Null songs change
     * nothing.
     */
    public static void updateSongsInfo(Context context, RadioDataSource datasource, ArrayList<Song> songs, String lastLikeDate) {
        if (songs == null) {
            return;
        }
        for (Song song : songs) {
            if (song.isDeleted()) {
                datasource.deleteFavorite(song);
            } else {
                datasource.insertFavorite(song);
            }
        }
        if (lastLikeDate != null) {
            new PrefUtil(context).saveStringPreference(UserStringPreferences.LastLikeDate, lastLikeDate);
        }
    }

    /**
     * When songs holds changed songs, reloads PlayerActivity.myFavorites from the table and
     * returns true.
     */
    public static boolean updateAllSongs(RadioDataSource datasource, ArrayList<Song> songs) {
        if (songs == null || songs.isEmpty()) {
            return false;
        }
        PlayerActivity.myFavorites = datasource.getAllFavorites();
        return true;
    }

    /**
     * Stores a copy of the liked song with the favourite id, song id and date of the response's
     * favourite, and adds it to PlayerActivity.myFavorites. False when the response carries no
     * usable favourite.
     */
    public static boolean addToFavorites(RadioDataSource datasource, Song song, LikeSongResponse response) {
        Song favorite = response.getFavorite();
        if (favorite == null || isEmptyString(favorite.getFavoriteId()) || isEmptyString(favorite.getSongId())) {
            return false;
        }
        // The table tells favourites apart by artist and title as written: keep the server's.
        Song stored = " ".equals(favorite.getArtist()) || " ".equals(favorite.getTitle()) ? new Song(song) : favorite;
        stored.setFavoriteId(favorite.getFavoriteId());
        stored.setSongId(favorite.getSongId());
        stored.setLastUpdated(favorite.getLastUpdated() != null ? favorite.getLastUpdated() : new Date());
        stored.setImageUrl(song.hasImage() ? song.getImageUrl() : favorite.getImageUrl());
        if (stored.getLink() == null) {
            stored.setLink(song.getLink());
        }
        try {
            datasource.insertFavorite(stored);
        } catch (NumberFormatException e) {
            return false;
        }
        if (!PlayerActivity.myFavorites.contains(stored)) {
            PlayerActivity.myFavorites.add(stored);
        }
        return true;
    }

    /**
     * Registers the push token for the signed-in user. On success stores it as FirebaseToken and
     * clears FailedFirebaseRequest; on failure sets FailedFirebaseRequest for a retry at the next
     * start.
     */
    public static boolean saveFirebaseToken(Context context, String token) {
        PrefUtil prefUtil = new PrefUtil(context);
        Profile profile = Profile.getCurrentProfile();
        String url = new RadioConsts(context).getFirebaseSaveTokenUrl(token,
                prefUtil.getStringPreference(UserStringPreferences.UserId), profile != null ? profile.getId() : null);
        boolean success = requestSucceeded(context, url);
        if (success) {
            prefUtil.saveStringPreference(UserStringPreferences.FirebaseToken, token);
        }
        prefUtil.setBooleanPreference(UserBooleanPreferences.FailedFirebaseRequest, !success);
        return success;
    }

    /**
     * Drops the push token at the server. On success clears FirebaseToken and
     * FailedFirebaseRequest; on failure sets FailedFirebaseRequest.
     */
    public static boolean removeFirebaseToken(Context context, String token) {
        PrefUtil prefUtil = new PrefUtil(context);
        boolean success = requestSucceeded(context, new RadioConsts(context).getFirebaseRemoveTokenUrl(token));
        if (success) {
            prefUtil.clearStringPreference(UserStringPreferences.FirebaseToken);
        }
        prefUtil.setBooleanPreference(UserBooleanPreferences.FailedFirebaseRequest, !success);
        return success;
    }

    /**
     * Whether the URL answers {"success":1}.
     */
    private static boolean requestSucceeded(Context context, String url) {
        String result = new kDataDownloader(null, null, url).download(true, context);
        if (isEmptyString(result)) {
            return false;
        }
        try {
            return new JSONObject(result).optInt("success") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
