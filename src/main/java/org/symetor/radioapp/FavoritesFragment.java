/*
 * Shows the user's favourite songs, taken from the static PlayerActivity.myFavorites list, sorted
 * by update date with the newest first. The count is written into a songsCount view that belongs
 * to the activity. Pulling down starts a FavoritesAsyncTask. populateFavorites clears the refresh
 * spinner and rebuilds the adapter from the list as it currently stands. An empty list shows a
 * single placeholder row.
 */
package org.symetor.radioapp;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.symetor.radioapp.adapter.SongItemAdapter;
import org.symetor.radioapp.asynctask.FavoritesAsyncTask;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.SongComparatorByUpdateDateDesc;
import org.obteren.radioappcore.R;

public class FavoritesFragment extends ListFragment {

    SwipeRefreshLayout mSwipeRefreshLayout;
    private Tracker tracker;

    ListView llFav;

    /* OnCreateView */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        /* Tracker */
        tracker = PlayerActivity.tracker;
        tracker.setScreenName("Favorites");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // This is kept so that populateFavorites can stop the refresh indicator.
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh);
        return rootView;
    }

    /* OnActivityCreated */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        ((PlayerActivity) getActivity()).updateSmallPlayerUI();

        // getListView needs the view created in onCreateView, so the list is taken here rather
        // than earlier.
        llFav = getListView();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps running until populateFavorites is called again, because only
                // that method turns it off.
                FavoritesAsyncTask asyncTask = new FavoritesAsyncTask((PlayerActivity)getActivity());
                asyncTask.execute();
            }
        });
        populateFavorites();

        super.onActivityCreated(savedInstanceState);
    }

    /* Fills the list with the favorite songs */
    public void populateFavorites() {
        mSwipeRefreshLayout.setRefreshing(false);
        // This is the shared static list itself, so the sort below reorders it for every other
        // reader too.
        ArrayList<Song> songs = PlayerActivity.myFavorites;

        /* Sort songs by update date, newest first */
        Comparator<Song> comperator = new SongComparatorByUpdateDateDesc();
        Collections.sort(songs, comperator);

        // The count view is looked up on the activity, not on this fragment's layout.
        TextView songsCountView = (TextView) getActivity().findViewById(R.id.songsCount);
        SongItemAdapter adapter;
        // An empty list gets one placeholder Song holding the no_favorites text, shown with the
        // none_favorite layout and no tracker. The count is set to "0" rather than 1.
        if (songs.isEmpty()) {
            Song song = new Song(getString(R.string.no_favorites));
            ArrayList<Song> none_songs = new ArrayList<>();
            none_songs.add(song);
            adapter = new SongItemAdapter((PlayerActivity) getActivity(), R.layout.none_favorite, none_songs, null);
            songsCountView.setText("0");
        } else {
            adapter = new SongItemAdapter((PlayerActivity) getActivity(), R.layout.single_favorite, songs, tracker);
            songsCountView.setText(String.valueOf(songs.size()));
        }
        llFav.setAdapter(adapter);
    }

}
