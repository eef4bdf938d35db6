/*
 * Lists today's shows from PlayerActivity.todaySchedule, one inflated row per show in list order,
 * with on-air shows in the on-air colour. onCreateView builds the rows and reports a "Schedule"
 * screen view. Being a RadioFragment, it also refreshes the activity's small player once the
 * activity is created.
 */
package org.symetor.radioapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.symetor.radioapp.model.Show;
import org.obteren.radioappcore.R;

public class ScheduleFragment extends RadioFragment {
	
	LinearLayout llSched;
	private Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
		
		llSched = (LinearLayout) rootView.findViewById(R.id.schedule_ll);
		// Rows go into the newly inflated layout, so each new view lists the schedule once; an
		// empty list adds no rows.
		showSchedule();
		
		// Google Analytics Tracker
		tracker = PlayerActivity.tracker;
		// Each creation of the view reports one screen view.
		tracker.setScreenName("Schedule");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		return rootView;
	}
	
	private View getSingeSchedule(Show show) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the row root's layout attributes, so addView gives it
        // default LinearLayout params.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.single_schedule, null);

        TextView tvTime = (TextView) layout.findViewById(R.id.tv_schedule_time);
        tvTime.setText(show.getStart());

        TextView tvName = (TextView) layout.findViewById(R.id.tv_schedule_name);
        tvName.setText(show.getName());
        
        // Only on-air shows change colour; other rows keep the layout's default text colour.
        if (show.isOnAir()) {
            tvTime.setTextColor(getResources().getColor(R.color.on_air_color));
            tvName.setTextColor(getResources().getColor(R.color.on_air_color));
        }
        
        return layout;
    }
	
	private void showSchedule() {
		ArrayList<Show> shows = PlayerActivity.todaySchedule;
        for (int i = 0; i < shows.size(); ++i) {
            Show show = shows.get(i);
            llSched.addView(getSingeSchedule(show));
        }
	}
}
