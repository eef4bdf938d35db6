/*
 * Downloads contact details as a JSON object in the background and builds a Contacts value from
 * its name, phone, email, marketing_email and facebook fields. A task built from the navigation
 * menu opens a new ContactUsFragment that carries the contacts as an argument. A task built with
 * an existing fragment fills that fragment instead. On failure, only the fragment-bound form falls
 * back to a new PlayerFragment.
 */
package org.symetor.radioapp.asynctask;

import android.os.Bundle;
import android.support.design.widget.NavigationView;

import org.symetor.radioapp.ContactUsFragment;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.PlayerFragment;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.model.Contacts;
import org.obteren.radioappcore.R;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsAsyncTask extends MenuItemAsyncTask {

    private ContactUsFragment contactFragment;
    private Contacts contacts;

    /**
     * Menu path: contactFragment stays null, and onPostExecute uses that to choose opening a new
     * fragment.
     */
    public ContactUsAsyncTask(PlayerActivity activity, NavigationView navigationView, int menuItemID) {
        super(activity, navigationView, menuItemID);
        contactFragment = null;
    }

    /**
     * Path for refreshing a fragment that is already shown.
     */
    public ContactUsAsyncTask(PlayerActivity activity, ContactUsFragment contactFragment) {
        super(activity);
        this.contactFragment = contactFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            RadioConsts radioConsts = new RadioConsts(activity);
            String regURL = radioConsts.getContactsUrl();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            String result = dl.download(true, activity);
            if (Utils.isNotEmptyString(result)) {
                // Missing keys become empty strings through optString; a body that is not a JSON
                // object throws, and the task yields false.
                JSONObject curr = new JSONObject(result);
                String name = curr.optString("name");
                String phone = curr.optString("phone");
                String email = curr.optString("email");
                String marketingEmail = curr.optString("marketing_email");
                String facebook = curr.optString("facebook");
                contacts = new Contacts(name, phone, email, marketingEmail, facebook);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            if (contactFragment != null) {
                contactFragment.setupLinearLayout(contacts);
            } else {
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                Bundle args = new Bundle();
                // putSerializable requires Contacts to be Serializable; the new fragment reads the
                // contacts back under CONTACTS_EXTRA.
                args.putSerializable(ContactUsFragment.CONTACTS_EXTRA, contacts);
                contactUsFragment.setArguments(args);
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.container, contactUsFragment).commit();
            }
        } else {
            // A failed menu-started load adds no fragment change beyond the superclass.
            if (contactFragment != null) {
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.container, new PlayerFragment(), PlayerActivity.PLAYER_FRAGMENT_TAG).commit();
            }
        }
    }

}
