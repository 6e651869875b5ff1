/*
 * Robolectric tests that drive Home through its views and check what it writes to "savedInfo" and
 * which activity it starts next. The first test checks the list layout and that picking a row
 * saves the phone index rather than the row number. The second saves settings, builds a fresh Home
 * to see them restored, then follows the phone intent into MainActivity to check that the saved
 * colours reach the gauge.
 */
package com.fenvonex.teardown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Opens the same preferences file Home writes (mode 0 is MODE_PRIVATE), so the asserts read
     * exactly what Home committed.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("savedInfo", 0);

    /**
     * Finds the list row holding the phone with that name, skipping header strings, and returns -1
     * when no phone matches.
     */
    int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Phone && ((Phone) list.getItemAtPosition(i)).getName().equals(name))
                return i;
        return -1;
    }

    @Test
    public void listsBrandsAndPhonesAndPickingOneSavesItsIndex() {
        Home home = Robolectric.setupActivity(Home.class);
        ListView list = home.findViewById(R.id.phoneList);
        // 17 phones plus 3 headers; OnePlus sits at row 9 because 8 Samsung phones follow the
        // row-0 header.
        assertEquals(20, list.getCount());
        assertEquals("Samsung", list.getItemAtPosition(0));
        assertEquals("OnePlus", list.getItemAtPosition(9));
        assertEquals("Google", list.getItemAtPosition(16));

        // Row 0 is the "Samsung" header, so the click must neither save anything nor start an
        // activity.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());

        int pixel4a = positionOf(list, "Pixel 4a");
        View row = list.getAdapter().getView(pixel4a, null, list);
        assertEquals("Pixel 4a", ((TextView) row.findViewById(R.id.phoneName)).getText().toString());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#343434"), PorterDuff.Mode.SRC_ATOP),
                row.findViewById(R.id.linearLayoutBG).getBackground().getColorFilter());
        assertNotNull(((ImageView) row.findViewById(R.id.phoneImage)).getDrawable());

        // Pixel 4a is row 19, so reading 16 back proves Home saves the phone's index, not the
        // clicked row.
        list.performItemClick(row, pixel4a, pixel4a);
        assertEquals(16, prefs.getInt("phoneSelected", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreSavedShownAgainAndDrawTheGauge() {
        Home home = Robolectric.setupActivity(Home.class);
        ((Switch) home.findViewById(R.id.notifSwitch)).setChecked(true);
        assertTrue(prefs.getBoolean("notifOnOff", false));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        ((Spinner) home.findViewById(R.id.batteryColor)).setSelection(1);
        ((Spinner) home.findViewById(R.id.batteryPercentColor)).setSelection(3);
        // Runs the pending main-looper work so the spinners' selection callbacks commit both
        // colours before Home is built again.
        shadowOf(Looper.getMainLooper()).idle();
        // A new Home only sees these values by reading the preferences, which checks the restore
        // path.
        Home again = Robolectric.setupActivity(Home.class);
        assertTrue(((Switch) again.findViewById(R.id.notifSwitch)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.batteryColor)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.batteryPercentColor)).getSelectedItemPosition());

        ListView list = again.findViewById(R.id.phoneList);
        int pixel4 = positionOf(list, "Pixel 4");
        list.performItemClick(null, pixel4, pixel4);
        Intent charging = shadowOf(again).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, charging).setup().get();
        WaveLoadingView gauge = main.findViewById(R.id.p4_progressbar);
        // Selection 1 of the colour array is expected to be red for the wave, and selection 3 blue
        // for the centre title.
        assertEquals(Color.RED, gauge.getWaveColor());
        assertEquals(Color.BLUE, gauge.getCenterTitleColor());

        again.findViewById(R.id.premiumButton).performClick();
        assertEquals(Premium.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
