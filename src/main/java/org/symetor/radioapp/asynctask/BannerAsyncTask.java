/*
 * Fetches banner data in the background and picks an image URL sized to the screen width. On
 * success it loads that image into the banner view with Glide and makes clicks open the banner's
 * click link and log a Click Link event. The constructor reads the display metrics before the task
 * runs, because doInBackground needs them. On failure it clears activity.bannerUrl and sets
 * PlayerActivity.updateCurrentShow to true.
 */
package org.symetor.radioapp.asynctask;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.PlayerFragment;
import org.symetor.radioapp.components.FileHelper;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.model.Banner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Filled once in the constructor; getImageUrlByPixels reads widthPixels from it.
     */
    private DisplayMetrics metrics;
    private Banner banner;
    PlayerActivity activity;
    private Tracker tracker;
    private ImageView bannerView;
    private PlayerFragment fragment;

    public BannerAsyncTask(PlayerFragment fragment, ImageView bannerView, Tracker tracker) {
        this.fragment = fragment;
        this.activity = (PlayerActivity) fragment.getActivity();
        this.bannerView = bannerView;
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.tracker = tracker;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            RadioConsts radioConsts = new RadioConsts(activity);

            String regURL = radioConsts.getBannerUrl();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            String result = dl.download(true, activity);
            if (Utils.isNotEmptyString(result)) {
                // Only the first element of the returned array is used. An empty array makes
                // get(0) throw JSONException, which yields false.
                JSONObject curr = (JSONObject) new JSONArray(result).get(0);
                activity.bannerUrl = getImageUrlByPixels(curr);
                // optString returns an empty string for a missing key instead of throwing.
                String clickURL = curr.optString("clickTag");
                String impressionURL = curr.optString("impression");
                banner = new Banner(activity.bannerUrl, clickURL, impressionURL);
                FileHelper.getImageBitmap(banner.getImpURL(), activity.appBitmaps);
                Log.v("Tag", "mStatusCheckerBannerBitmap");
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    private String getImageUrlByPixels(JSONObject curr) {
        String imageURL;
        // A screen wider than 540 pixels, for example 1080, gets imageRetina; one of 540 or fewer,
        // for example 480, gets image.
        if (metrics.widthPixels > 540) {
            imageURL = curr.optString("imageRetina");
        } else {
            imageURL = curr.optString("image");
        }
        return imageURL;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            Glide.with(activity)
                    .load(activity.bannerUrl)
                    .into(bannerView);
            // The click handler reads banner, which doInBackground sets on every path that returns
            // true.
            fragment.bannerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(banner.getClickURL())));
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Click Link")
                            .setAction("Banner")
                            .build());
                }
            });
        } else {
            activity.bannerUrl = null;
            PlayerActivity.updateCurrentShow = true;
        }

    }


}
