/*
 * Runs the startup sync in the background, then hands over to the player screen. doInBackground
 * fetches the last-updates JSON and uses its channels timestamp to decide whether the stream list
 * must be downloaded again. It then refreshes the background image and resends the Firebase
 * registration if an earlier attempt failed. The database is opened in the constructor and closed
 * in onPostExecute, so every background step shares one open connection. onPostExecute finishes
 * the calling activity, saves the channel icon url, and starts PlayerActivity with the favorites
 * version and redirect link as extras when they are present.
 */
package org.symetor.radioapp.asynctask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.FileHelper;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.database.Version;
import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.enums.VersionType;
import org.symetor.radioapp.model.LastUpdates;
import org.symetor.radioapp.model.StreamsResponse;
import org.symetor.radioapp.service.FirebaseIDService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Loads the stream urls and the background
public class MainLoadingAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Forwarded to PlayerActivity as the "Link" extra, but only when it is non-empty.
     */
    private String redirectUrl;
    private Activity context;
    private StreamsResponse streamsResponse;
    private DisplayMetrics metrics;
    private RadioDataSource datasource;
    /**
     * Set from the last-updates response; it stays null when that download or parse fails, and
     * then no extra is added.
     */
    private String favoritesVersion;
    private FileHelper fileHelper;
    /**
     * Holds the decoded background only when a new image had to be fetched; otherwise it stays
     * null.
     */
    private Bitmap backgroundBitmap;
    /**
     * Saved as a preference in onPostExecute only when the last-updates response supplied it.
     */
    private String channelsIconUrl;

    public MainLoadingAsyncTask(Activity context, String link) {
        this.context = context;
        this.redirectUrl = link;

        // The display width read here later chooses between the retina and normal branding image.
        metrics = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        fileHelper = new FileHelper(context);
        backgroundBitmap = null;

        RadioConsts radioConsts = new RadioConsts(this.context);
        // The default stream list built from RadioConsts; it is replaced when a downloaded list
        // parses.
        streamsResponse = new StreamsResponse(radioConsts);

        datasource = new RadioDataSource(context);
        // Stays open through doInBackground and is closed only in onPostExecute.
        datasource.open();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // lastUpdates is null when the request fails or returns nothing, and getStream then skips
        // the download and keeps the cached streams.
        LastUpdates lastUpdates = getLastUpdate();
        getStream(lastUpdates);

        getBranding();

        //we have a Firebase request to be sent
        if (new PrefUtil(context).getBooleanPreference(UserBooleanPreferences.FailedFirebaseRequest))
            FirebaseIDService.sendRegistrationToServer(context);

        // Always reports success, because failures inside the steps are absorbed and the player
        // should still open.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        datasource.close();

        // The loading activity is finished and PlayerActivity takes its place.
        context.finish();
        Intent i = new Intent();
        i.setClass(context, PlayerActivity.class);

        PrefUtil prefManager = new PrefUtil(context);

        if (channelsIconUrl != null)
            prefManager.saveStringPreference(UserStringPreferences.ChannelIconUrl, channelsIconUrl);

        if (favoritesVersion != null) {
            i.putExtra("FavoritesVersion", favoritesVersion);
        }

        if (redirectUrl.length() > 0) {
            i.putExtra("Link", redirectUrl);
        }

        context.startActivity(i);
    }


    /**
     * Downloads and parses the last-updates JSON and caches the favorites version and channel icon
     * url in fields for onPostExecute; an empty response or any exception, including a parse
     * error, yields null.
     */
    private LastUpdates getLastUpdate() {

        String result;

        // Dates in the response must use year-month-day hour:minute:second form to parse.
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        try {
            RadioConsts radioConsts = new RadioConsts(this.context);

            String regURL = radioConsts.getLastUpdates();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            result = dl.download(true, this.context);

            if (Utils.isNotEmptyString(result)) {
                LastUpdates updates = gson.fromJson(result, LastUpdates.class);

                this.favoritesVersion = updates.getFavoritesVersion();
                this.channelsIconUrl = updates.getChannelsIconUrl();

                return updates;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    //Get streams always gets called from MainLoadingAsyncTask
    private void getStream(LastUpdates lastUpdates) {
        // The stored timestamp of the last saved stream list; it is null when no list has been
        // saved yet.
        Version channelsLastUpdateVersion = datasource.getVersion(VersionType.ChannelsLastUpdate);

        // Download only when the server timestamp is known and either nothing is stored or the
        // stored value differs; when both values are equal, the cached streams are kept.
        if (lastUpdates != null && (channelsLastUpdateVersion == null ||
                !channelsLastUpdateVersion.getValue().equals(lastUpdates.getChannelsLastUpdate()))) {

            RadioConsts radioConsts = new RadioConsts(this.context);
            String regURL = radioConsts.getStreamsUrl();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);

            String result = dl.download(true, context);

            if (Utils.isNotEmptyString(result)) {
                try {
                    // A JsonSyntaxException or IllegalStateException from this block is swallowed,
                    // and the stored version is left untouched, so a later start compares and
                    // downloads again.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();

                    streamsResponse = gson.fromJson(result, StreamsResponse.class);
                    // The streams are stored before the version row, so the timestamp is recorded
                    // only after a list was parsed and saved.
                    datasource.insertStreamResponse(streamsResponse);

                    streamsResponse.setMainStream(context);

                    // Recording the server timestamp makes the next start skip the download; the
                    // else-if repeats the outer check, so it always updates an existing row.
                    if (channelsLastUpdateVersion == null)
                        datasource.insertVersion(VersionType.ChannelsLastUpdate, lastUpdates.getChannelsLastUpdate());
                    else if (!channelsLastUpdateVersion.getValue().equals(lastUpdates.getChannelsLastUpdate()))
                        datasource.updateVersion(VersionType.ChannelsLastUpdate, lastUpdates.getChannelsLastUpdate());
                } catch (IllegalStateException | JsonSyntaxException ignored) {
                }
            }
        }

        // If there is still no version row, no list was ever saved (for example, a first start
        // with no network), so the built-in default streams are stored instead.
        if (datasource.getVersion(VersionType.ChannelsLastUpdate) == null) {
            RadioConsts radioConsts = new RadioConsts(this.context);
            streamsResponse = new StreamsResponse(radioConsts);

            datasource.insertStreamResponse(streamsResponse);
        }
    }

    /**
     * Widths above 540 pixels take "imageRetina": a 1080-wide screen gets the retina image and a
     * 480-wide one gets "image"; a missing key yields an empty string through optString.
     */
    private String getImageUrlByPixels(JSONObject curr) {
        String imageURL;

        if (metrics.widthPixels > 540)
            imageURL = curr.optString("imageRetina");
        else
            imageURL = curr.optString("image");
        return imageURL;
    }

    //Gets Background Image
    private void getBranding() {
        try {
            RadioConsts radioConsts = new RadioConsts(this.context);
            String regURL = radioConsts.getBrandingUrl();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            String result = dl.download(true, this.context);

            if (Utils.isNotEmptyString(result)) {
                JSONArray jBrandings = new JSONArray(result);
                // Only the first branding object is used; an empty array throws JSONException,
                // which the catch below ignores.
                JSONObject curr = (JSONObject) jBrandings.get(0);

                String imageURL = getImageUrlByPixels(curr);

                Version brandingVersion = datasource.getVersion(VersionType.Branding);

                // Fetch again when no image was recorded, when the image url changed, or when the
                // saved background file is gone.
                if (brandingVersion == null ||
                        !brandingVersion.getValue().equals(imageURL) ||
                        !fileHelper.getIntertalBackgroundFile().exists()) {


                    final String impression = curr.optString("impression");

                    this.backgroundBitmap = FileHelper.getImageBitmap(imageURL, null);

                    // The impression url is requested and its result is discarded.
                    FileHelper.getImageBitmap(impression, null);

                    // The bitmap is written to storage before the version row changes.
                    fileHelper.saveBackgroundToInternalStorage(this.backgroundBitmap);

                    // The version row stores the image url itself, so a changed url on a later
                    // start triggers a fresh download.
                    if (brandingVersion == null)
                        datasource.insertVersion(VersionType.Branding, imageURL);
                    else if (!brandingVersion.getValue().equals(imageURL)) {
                        datasource.updateVersion(VersionType.Branding, imageURL);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
