/*
 * Checks the show schedule at server time T. The header must name the show on air, Midday Mix. The
 * schedule screen must list every show with its start time, and only the one on air may use the
 * on-air colour. It also checks that the player's periodic current-show check is posted while the
 * player runs and removed when it closes.
 */
package org.symetor.radioapp;

import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.obteren.radioappcore.R;

import java.lang.reflect.Field;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScheduleTest extends AppRun {

    @Test
    public void showOnAirInHeaderAndScheduleInItsColour() {
        RadioServer.setClock(NowPlayingTest.T);
        PlayerActivity player = startPlayer();
        waitUntil(() -> text(player.getWindow().getDecorView(), R.id.current_show).equals("Midday Mix"));
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_schedule, 0);
        waitUntil(() -> player.findViewById(R.id.schedule_ll) != null);
        ViewGroup list = (ViewGroup) player.findViewById(R.id.schedule_ll);
        // Each time and name is marked "*" when drawn in the on-air colour; only the 10:00 row may
        // be marked.
        int onAir = player.getResources().getColor(R.color.on_air_color);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] {R.id.tv_schedule_time, R.id.tv_schedule_name}) {
                TextView t = (TextView) row.findViewById(id);
                rows += t.getText() + (t.getCurrentTextColor() == onAir ? "* " : " ");
            }
        }
        assertEquals("00:00 Night Owls 06:00 Morning Show 10:00* Midday Mix* 14:00 Afternoon Drive "
                + "18:00 Evening Hits 22:00 Late Lounge ", rows);
    }

    @Test
    public void showCheckEndsWithThePlayer() throws Exception {
        PlayerActivity player = startPlayer();
        // The handler is private, so reflection reads it to see whether the current-show checker
        // is still posted.
        Field field = PlayerActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(player);
        assertTrue(handler.hasCallbacks(player.mStatusCheckerCurrentShow));
        close();
        // After close() the checker must no longer be queued, so no check runs once the player is
        // gone.
        assertFalse(handler.hasCallbacks(player.mStatusCheckerCurrentShow));
    }
}
