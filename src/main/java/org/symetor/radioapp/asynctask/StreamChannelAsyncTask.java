/*
 * Sets up the channel picker button on the player screen. The background step does no work and
 * always returns true, so onPostExecute always enables the button, installs its click handler, and
 * hides the TV button if one was given. The spinner is filled from the activity's stream list
 * either on the first click, while PlayerActivity.firstLoad is true, or at once when that flag was
 * already cleared. The static channelsFirstShowing flag makes the first selection event after a
 * setup only load the current channel's logo instead of switching channels.
 */
package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.adapter.StreamChannelAdapter;
import org.symetor.radioapp.components.CustomSpinner;
import org.symetor.radioapp.components.RadioConsts;
import org.obteren.radioappcore.R;

//Loads Stream Channels
public class StreamChannelAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Static, so it is shared by every instance; it is reset to true before a setup so that the
     * next selection event is not treated as a user's channel change.
     */
    static private boolean channelsFirstShowing = true;
    PlayerActivity activity;
    private ImageView btnChannels;
    private CustomSpinner channelsSpinner;
    private ImageView btnTv;

    public StreamChannelAsyncTask(ImageView btnChannels, PlayerActivity activity, CustomSpinner channelsSpinner, ImageView btnTv) {
        this.btnChannels = btnChannels;
        this.activity = activity;
        this.channelsSpinner = channelsSpinner;
        this.btnTv = btnTv;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        btnChannels.setVisibility(View.VISIBLE);
        // Dimmed to about half opacity on the 0 to 255 scale and disabled until onPostExecute.
        btnChannels.setAlpha(122);
        btnChannels.setEnabled(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if (success) {
            this.btnChannels.setAlpha(255);
            this.btnChannels.setEnabled(true);

            this.btnChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click builds the spinner and clears firstLoad, so later clicks,
                    // and later tasks in onPostExecute, skip this branch.
                    if (PlayerActivity.firstLoad) {
                        setupChannelSpinner(btnChannels, channelsSpinner);
                        PlayerActivity.firstLoad = false;

                        PlayerActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Channels")
                                .setAction("Show Channels")
                                .build());
                    }

                    channelsSpinner.performClick();
                }
            });

            // When firstLoad was cleared earlier, the spinner is rebuilt at once, and
            // channelsFirstShowing is reset first so the following selection event only refreshes
            // the logo.
            if (!PlayerActivity.firstLoad) {
                channelsFirstShowing = true;
                setupChannelSpinner(btnChannels, channelsSpinner);
            }

            if (this.btnTv != null)
                this.btnTv.setVisibility(View.GONE);
        }
    }

    private void setupChannelSpinner(final ImageView btnChannels, final CustomSpinner channelsSpinner) {
        channelsSpinner.setAdapter(new StreamChannelAdapter(activity, R.layout.stream_row, activity.streamsResponse.getAllChannels()));

        channelsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ImageView icon = (ImageView) selectedItemView.findViewById(R.id.icon);

                // This is a real channel change: setMainChannel runs first because the color,
                // show, playback and tracker calls that follow read the main channel.
                if (!channelsFirstShowing) {
                    RadioConsts radioConsts = new RadioConsts(activity);

                    btnChannels.setAlpha(255);
                    btnChannels.setImageDrawable(icon.getDrawable());
                    activity.streamsResponse.setMainChannel(position);

                    if (radioConsts.hasChannelChangingColor())
                        activity.setPlayerColor();

                    activity.updateCurrentShowUI.run();

                    activity.restartPlaying("Change Channel");

                    PlayerActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Channels")
                            .setAction("Change Channel")
                            .setLabel(activity.streamsResponse.getMainChannel().getTitle())
                            .build());
                } else {
                    // The first selection after a setup only loads the current main channel's logo
                    // into the button and clears the flag, so later selections switch channels.
                    Picasso.with(activity)
                            .load(activity.streamsResponse.getMainChannel().getLogo())
                            .into(btnChannels);

                    channelsFirstShowing = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        channelsSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                // The button is dimmed while the dropdown is open and restored when it closes.
                btnChannels.setAlpha(122);
            }

            @Override
            public void onSpinnerClosed() {
                btnChannels.setAlpha(255);
            }
        });

        // Uses the main channel's order value as the spinner position; any selection event this
        // causes while channelsFirstShowing is true only loads the logo.
        channelsSpinner.setSelection(activity.streamsResponse.getMainChannel().getOrder());
    }
}
