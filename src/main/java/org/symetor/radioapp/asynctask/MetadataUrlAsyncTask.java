/*
 * Fetches the now-playing metadata for the current channel in the background and writes it into
 * the shared playlist on PlayerActivity. Channels with a playlist load the whole song list from
 * the JSON and take its current song; other channels parse a single song and disable the playlist.
 * onPostExecute refreshes the player UI on success and disables the playlist on failure. When
 * asked, it then sends the song and channel to MusicService.
 */
package org.symetor.radioapp.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.StreamChannel;
import org.symetor.radioapp.service.MusicService;
import org.json.JSONException;
import org.json.JSONObject;

//Sets Metadata
public class MetadataUrlAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private StreamChannel currentChannel;
    private Context context;
    private Song currentSong;
    /**
     * When true, onPostExecute starts MusicService with the latest song, even if the fetch failed.
     */
    private boolean updateNotification;

    public MetadataUrlAsyncTask(Context c, StreamChannel currentChannel, boolean updateNotification) {
        this.currentChannel = currentChannel;
        this.context = c;
        this.updateNotification = updateNotification;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            String regURL = currentChannel.getMetaUrl();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            String result = dl.download(true, context);

            if (Utils.isNotEmptyString(result)) {

                // Both branches parse the response as one JSON object and differ only in how the
                // playlist is filled.
                if (currentChannel.hasPlaylist()) {
                    JSONObject curr = new JSONObject(result);

                    PlayerActivity.songsPlaylist.setAllSongs(curr);
                    this.currentSong = PlayerActivity.songsPlaylist.getCurrentSong();
                } else {
                    JSONObject curr = new JSONObject(result);

                    this.currentSong = new Song(curr, true);

                    PlayerActivity.songsPlaylist.setCurrentSong(this.currentSong);
                    PlayerActivity.songsPlaylist.setPlaylistDisabled();
                }
                return true;
            }
        } catch (JSONException e) {
            return false;
        }

        // An empty response also counts as a failure.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        // pl may be null when no player screen exists, and then only the playlist state can
        // change.
        PlayerActivity pl = PlayerActivity.getInstance();

        if (success) {
            if (pl != null)
                pl.updateCurrentSongUI();
        } else {
            PlayerActivity.songsPlaylist.setPlaylistDisabled();
        }

        if (updateNotification) {
            startMusicService(context);
        }
    }

    private void startMusicService(Context context) {
        // Start or update the service
        Intent notificationServiceIntent = new Intent(context, MusicService.class);
        // currentSong is still null when the fetch failed, and it is sent as it is.
        notificationServiceIntent.putExtra(MusicService.CURRENT_SONG, currentSong);
        notificationServiceIntent.putExtra(MusicService.CURRENT_CHANNEL, currentChannel);
        notificationServiceIntent.putExtra("onlyUpdate", true);

        context.startService(notificationServiceIntent);
    }
}
