/*
 * Shows the station's "about" text. It takes an AboutRadio from the fragment arguments and wraps
 * its body between the html_start and html_end string resources. The result is rendered in a
 * WebView with a transparent background and software rendering, and a screen view is reported to
 * the shared tracker.
 */
package org.symetor.radioapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.symetor.radioapp.model.AboutRadio;
import org.obteren.radioappcore.R;

public class AboutFragment extends RadioFragment {



    /* Tracker */
    private Tracker tracker;
    public static String ABOUT_EXTRA;
    private AboutRadio about;

    WebView webView;

    /* OnCreateView */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // The arguments must hold an AboutRadio under the ABOUT_EXTRA key, because its body is
        // read straight away.
        about = (AboutRadio) getArguments().getSerializable(ABOUT_EXTRA);

        webView = (WebView) rootView.findViewById(R.id.vview);

        webView.loadDataWithBaseURL("", getString(R.string.html_start) + about.getBody() + getString(R.string.html_end), "text/html", "UTF-8", "");
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Once the page has finished loading, the same transparent background and software layer
        // settings are applied again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setBackgroundColor(0x00000000);
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        });

        // The tracker is the static one on PlayerActivity, so it must already exist when this view
        // is created.
        tracker = PlayerActivity.tracker;
        tracker.setScreenName("About");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

}
