/*
 * Base fragment that asks the host PlayerActivity to refresh its small player once the activity is
 * created.
 */
package org.symetor.radioapp;

import android.app.Fragment;
import android.os.Bundle;

public class RadioFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((PlayerActivity)getActivity()).updateSmallPlayerUI();
		super.onActivityCreated(savedInstanceState);
	}
}
