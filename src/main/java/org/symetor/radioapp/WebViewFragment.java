/*
 * Shows a web page inside the player activity, taken from the "Link" argument, with a progress
 * dialog open until the first page finishes. onCreateView builds the WebView, opens the dialog,
 * logs a screen view and installs a client. That client sends links outside the site's domain to
 * an external viewer. onActivityCreated turns a leading-slash path into a full site URL and starts
 * the load. A load error sets hasError, which stops the in-app load event, hides the view and
 * swaps the container back to a new PlayerFragment. The callbacks use the activity and tracker
 * captured in onCreateView, so that method must run before any page loads.
 */
package org.symetor.radioapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.symetor.radioapp.components.RadioConsts;
import org.obteren.radioappcore.R;

public class WebViewFragment extends RadioFragment {
    private WebView webview;
    private ProgressDialog dialog;
    private String redirectUrl;
    private PlayerActivity activity;
    /**
     * Reset to false on each onCreateView and set only by onReceivedError; once it is true,
     * onPageFinished sends no more InApp events for this view.
     */
    private boolean hasError;
    private Tracker tracker;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        webview = (WebView) rootView.findViewById(R.id.webview);
        redirectUrl = getArguments().getString("Link");
        // Returning true for ACTION_MOVE consumes drag events, so the page cannot be scrolled by
        // touch; taps and other actions still reach the WebView.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        WebSettings settings = webview .getSettings();
        settings.setJavaScriptEnabled(true);
        activity = (PlayerActivity) getActivity();
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Passing true also clears disk files, so each time this view opens the page is fetched
        // afresh.
        webview.clearCache(true);
        dialog = new ProgressDialog(activity);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.show();
        hasError = false;
        // Reads the static tracker from PlayerActivity; it must already be non-null here, or the
        // next line throws.
        tracker = PlayerActivity.tracker;
        tracker.setScreenName("WebView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean redirect;
                RadioConsts consts = new RadioConsts(activity);
                // The test is a substring match on the whole URL. A URL that does not contain the
                // site domain is handed to whatever app handles ACTION_VIEW, and true is returned
                // so the WebView itself does not load it.
                if (url != null && !url.contains(consts.getSiteDomain())) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    redirect = true;
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("WebPageLoad")
                            .setAction("Redirect")
                            .setLabel(url)
                            .build());
                } else {
                    view.loadUrl(url);
                    redirect = false;
                }
                return redirect;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again for later pages after the dialog is gone, so it is
                // dismissed only while still shown.
                if (dialog.isShowing())
                    dialog.dismiss();
                if (!hasError) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("WebPageLoad")
                            .setAction("InApp")
                            .setLabel(url)
                            .build());
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                hasError = true;
                Toast.makeText(activity, R.string.alert_inet_connection_title,
                        Toast.LENGTH_SHORT).show();
                webview.setVisibility(View.GONE);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("WebPageError")
                        .setAction(description)
                        .setLabel(failingUrl)
                        .build());
                // The replacement PlayerFragment is registered under PLAYER_FRAGMENT_TAG so that
                // other code can find it by that tag.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.container, new PlayerFragment(), PlayerActivity.PLAYER_FRAGMENT_TAG).commit();
            }
        });
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A relative link such as "/news" becomes getSite() + "/news"; any other value is loaded
        // as given. redirectUrl must be non-null, since startsWith is called on it.
        if (redirectUrl.startsWith("/")) {
            RadioConsts consts = new RadioConsts(activity);
            redirectUrl = consts.getSite() + redirectUrl;
        }
        webview.loadUrl(redirectUrl);
    }

}
