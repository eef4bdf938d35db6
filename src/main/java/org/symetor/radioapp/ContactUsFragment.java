/*
 * Lists the station's contact channels as tappable rows: phone, email, Facebook, website and
 * marketing email. The Contacts come from the fragment arguments. When they are absent, a
 * ContactUsAsyncTask is started with this fragment instead. Rows are built only in
 * onActivityCreated, because building them needs the PlayerActivity cached there. Each row keeps a
 * numeric type code, which clickContact maps to the matching intent.
 */
package org.symetor.radioapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.symetor.radioapp.asynctask.ContactUsAsyncTask;
import org.symetor.radioapp.model.Contacts;
import org.obteren.radioappcore.R;

public class ContactUsFragment extends RadioFragment {

    /**
     * Set in onActivityCreated and used for inflating rows and resolving the site name and URL, so
     * rows cannot be built before that point.
     */
    private PlayerActivity activity;

    /* Contacts */
    public static String CONTACTS_EXTRA = "contacts";
    private Contacts contacts;

    LinearLayout llCont;

    /* OnCreateView */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        llCont = (LinearLayout)rootView.findViewById(R.id.contacts_ll);

        // The value may be null; showContacts then loads the contacts instead of drawing them.
        contacts = (Contacts) getArguments().getSerializable(CONTACTS_EXTRA);

        Tracker tracker = PlayerActivity.tracker;
        tracker.setScreenName("Contacts");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    /* OnActivityCreated */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity must be assigned before showContacts, because getSingeContact and
        // setupLinearLayout both read it.
        activity = (PlayerActivity)getActivity();
        showContacts();
        super.onActivityCreated(savedInstanceState);
    }

    /* Builds a single contact row */
    private View getSingeContact(String name, final int iconId, final int contactType) {
        // Inflates one row from single_contact; it has no parent here, and the caller adds it to
        // llCont.
        LayoutInflater inflater = (LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout)inflater.
                inflate(R.layout.single_contact, null);
        final TextView tv = (TextView)layout.findViewById (R.id.tv_contact);
        tv.setText(name);
        final ImageView iv = (ImageView)layout.findViewById (R.id.btn_contact);
        iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), iconId));
        // ACTION_DOWN marks both icon and text as pressed. ACTION_UP clears that state and fires
        // the row's action. Returning true consumes the whole gesture, so the row gets the up
        // event after the down.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    iv.setPressed(true);
                    tv.setPressed(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP){
                    iv.setPressed(false);
                    tv.setPressed(false);
                    clickContact(contactType);
                }
                return true;
            }
        });
        return layout;
    }

    /* Handles a click on a contact row */
    private void clickContact(int contactType) {
        Intent email;
        // The codes match the order in setupLinearLayout. For example, 1 is the phone row and 5
        // the marketing email row. Any other value does nothing.
        switch (contactType) {
            case 1:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:"+contacts.getPhone()));
                startActivity(phoneIntent);
                break;
            case 2:
                // EXTRA_EMAIL takes an array of recipients; the chooser lets the user pick the
                // mail app.
                email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { contacts.getEmail() });
                startActivity(Intent.createChooser(email, "Send Email"));
                break;
            case 3:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contacts.getFacebook())));
                break;
            case 4:
                // The site URL is resolved using the activity, just as the site name is when the
                // row is built.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contacts.getSiteUrl(activity))));
                break;
            case 5:
                Intent ad = new Intent(Intent.ACTION_SEND);
                ad.setType("text/html");
                ad.putExtra(Intent.EXTRA_EMAIL, new String[] { contacts.getMarketingEmail() });
                startActivity(Intent.createChooser(ad, "Send Email"));
                break;
            default:
                break;
        }
    }

    /* Draws the contacts, loading them first if they are not available */
    private void showContacts() {
        // Contacts passed in through the arguments are drawn at once.
        if (contacts != null) {
            setupLinearLayout(contacts);
        } else {
            ContactUsAsyncTask asyncTask = new ContactUsAsyncTask(activity, this);
            asyncTask.execute();
        }
    }

    /**
     * Stores the given Contacts so that later clicks use them, then appends five rows in a fixed
     * order with codes 1 to 5. Rows are appended, not replaced, so a second call adds five more.
     */
    public void setupLinearLayout (Contacts cts) {
        contacts = cts;
        llCont.addView(getSingeContact(contacts.getPhone(), R.drawable.icon_contacts, 1));
        llCont.addView(getSingeContact(contacts.getEmail(), R.drawable.icon_mail, 2));
        llCont.addView(getSingeContact(contacts.getFacebookName(), R.drawable.icon_fb, 3));
        llCont.addView(getSingeContact(contacts.getSiteName(activity), R.drawable.icon_web, 4));
        llCont.addView(getSingeContact(contacts.getMarketingEmail(), R.drawable.ic_barcode, 5));
    }
}
