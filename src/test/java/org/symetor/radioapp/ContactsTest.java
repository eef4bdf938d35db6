/*
 * Opens the Contacts item of the drawer, checks the text of its five rows and taps the first four,
 * each with a real touch sequence. The phone row must start a dial intent, the mail row a chooser
 * around a send intent, the Facebook row a view of its page, and the site row a view of the site.
 */
package org.symetor.radioapp;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppRun {

    /**
     * A down and then an up touch at (0, 0); the down must press the row's text view, and the
     * intent the up starts is taken from the application's queue, null if none was started.
     */
    private Intent tap(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(row.findViewById(R.id.tv_contact).isPressed());
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsOpenDialerMailFacebookAndSite() {
        PlayerActivity player = startPlayer();
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        waitUntil(() -> player.findViewById(R.id.contacts_ll) != null);
        ViewGroup rows = (ViewGroup) player.findViewById(R.id.contacts_ll);
        // Exactly five rows, in the order that the shown array below expects.
        assertEquals(5, rows.getChildCount());
        // The site row shows the site address without its first seven characters.
        String[] shown = {"+359 2 000 0000", "studio@example.com", "StandInRadio", server.getSite().substring(7), "ads@example.com"};
        for (int i = 0; i < 5; i++) {
            assertEquals(shown[i], text(rows.getChildAt(i), R.id.tv_contact));
        }

        Intent dial = tap(rows.getChildAt(0));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+359 2 000 0000", dial.getDataString());
        // The mail row starts a chooser: the ACTION_SEND intent travels as its EXTRA_INTENT.
        Intent mail = tap(rows.getChildAt(1)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"studio@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent facebook = tap(rows.getChildAt(2));
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://facebook.com/StandInRadio", facebook.getDataString());
        // Only the first four rows are tapped; the last row's text is checked in the loop above.
        assertEquals(server.getSite(), tap(rows.getChildAt(3)).getDataString());
    }
}
