package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;
import android.support.design.widget.NavigationView;

import org.symetor.radioapp.PlayerActivity;

/**
 * Base of the menu screens that load before they open. On success the screen's menu item is
 * checked, since the navigation listener leaves these items unchecked.
 */
public abstract class MenuItemAsyncTask extends AsyncTask<Void, Void, Boolean> {
    protected PlayerActivity activity;
    private NavigationView navigationView;
    private int menuItemId;

    public MenuItemAsyncTask(PlayerActivity activity, NavigationView navigationView, int menuItemId) {
        this.activity = activity;
        this.navigationView = navigationView;
        this.menuItemId = menuItemId;
    }

    /**
     * Without a navigation view no menu item is checked.
     */
    public MenuItemAsyncTask(PlayerActivity activity) {
        this(activity, null, 0);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (Boolean.TRUE.equals(success) && navigationView != null) {
            navigationView.getMenu().findItem(menuItemId).setChecked(true);
        }
    }
}
