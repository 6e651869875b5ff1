/*
 * Robolectric tests for MainActivity that seed "savedInfo" with a phone index and the notification
 * switch before building it. They then feed it battery broadcasts with a fixed level, a faked
 * CURRENT_NOW reading and notification broadcasts from NotificationListener. The results are read
 * back through the activity's views and fields and the WaveLoadingView getters. Timing checks
 * pause the choreographer and move the main looper in 100 ms steps, so animations advance only as
 * far as each test allows.
 */
package com.fenvonex.teardown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Preferences are written before setup because the activity reads them while it is created and
     * resumed.
     */
    ActivityController<MainActivity> start(int phone, boolean notifications) {
        app.getSharedPreferences("savedInfo", 0).edit().putInt("phoneSelected", phone).putBoolean("notifOnOff", notifications).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    WaveLoadingView batteryChanged(MainActivity main, int currentNow) {
        // Per the tests below, -200000 counts as fast charging while -150000 and -100000 do not,
        // so the threshold lies between those readings.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, currentNow);
        // Only "level" is sent, so the gauge is expected to show 57 directly as the percentage.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        // The broadcast reaches the registered receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return main.progressBar;
    }

    @Test
    public void showsOnlyTheSavedPhonesGaugeAndOverlayFullScreen() {
        // 16 is Pixel 4a's index in Home's list.
        MainActivity main = start(16, false).get();
        ViewGroup root = (ViewGroup) main.findViewById(R.id.overlay).getParent();
        // Among the overlay's siblings, only the gauge of the saved phone may be visible and every
        // other WaveLoadingView must be GONE.
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof WaveLoadingView)
                assertEquals(root.getChildAt(i).getId() == R.id.p4a_progressbar ? View.VISIBLE : View.GONE, root.getChildAt(i).getVisibility());
        assertEquals(R.drawable.ic_p4a, shadowOf(main.overlay.getBackground()).getCreatedFromResId());
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 && (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void batteryLevelAndFastCharging() {
        // Index 3 is Galaxy S20, a phone that uses the centre title for the level.
        MainActivity main = start(3, false).get();
        WaveLoadingView gauge = batteryChanged(main, -200000);
        assertEquals("57%", gauge.getCenterTitle());
        assertEquals(57, gauge.getProgressValue());
        assertEquals("Fast Charging", gauge.getBottomTitle());
        assertEquals("", batteryChanged(main, -100000).getBottomTitle());
    }

    @Test
    public void onePlus8ProShowsTheLevelAsItsBottomTitle() {
        // Index 8 is OnePlus 8 Pro, which puts the level into the bottom title, joined to the
        // charging text when that shows.
        MainActivity main = start(8, false).get();
        assertEquals("57% - Fast Charging", batteryChanged(main, -200000).getBottomTitle());
        WaveLoadingView gauge = batteryChanged(main, -150000);
        assertEquals("57%", gauge.getBottomTitle());
        // WaveLoadingView starts with a bottom title size of 18f, so 20 proves the activity set
        // it.
        assertEquals(20f, gauge.getBottomTitleSize(), 0f);
    }

    /**
     * Moves time in whole 100 ms steps and rounds up: advance(250) runs steps at t = 0, 100 and
     * 200, which adds up to 300 ms.
     */
    void advance(int millis) {
        for (int t = 0; t < millis; t += 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void nudgesEveryThirtySecondsUntilDestroyed() {
        // Frame callbacks then follow the paused looper clock, so the overlay's translation can be
        // sampled at chosen moments.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = start(0, true);
        View overlay = controller.get().overlay;
        // Timeline: moving at 0.5 s, back at rest by 10.5 s and moving again by 30.5 s, which is
        // one nudge every 30 seconds; with notifications on, the notification layout moves too.
        advance(500);
        assertNotEquals(0f, overlay.getTranslationX());
        advance(10000);
        assertEquals(0f, overlay.getTranslationX(), 0f);
        advance(20000);
        assertNotEquals(0f, overlay.getTranslationX());
        assertNotEquals(0f, controller.get().notificationLayout.getTranslationY());

        // After destroy no further nudge may start, and both broadcast receivers must have been
        // unregistered.
        controller.destroy();
        advance(30000);
        assertEquals(0f, overlay.getTranslationX(), 0f);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.example.teardown")).isEmpty());
    }

    @Test
    public void withNoSavedPhoneShowsTheFirstPhone() {
        // No preferences are written here, so the default phone index 0 (Galaxy Note20 Ultra) must
        // be shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.N20U_progressbar).getVisibility());
        assertEquals(R.drawable.ic_n20u_overlay, shadowOf(main.overlay.getBackground()).getCreatedFromResId());
    }

    void post(NotificationListener service, int id) {
        // Any small icon works, because the listener only draws it into a bitmap; "c" is just a
        // channel id.
        Notification notification = new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_p4).build();
        // Each call passes its own id so every posting counts as a new notification.
        service.onNotificationPosted(new StatusBarNotification("pkg", "pkg", id, null, 0, 0, notification, Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expected visibilities, in order: the pill, the first icon, the second icon and the "more"
     * marker.
     */
    void assertShown(MainActivity main, int pill, int notif1, int notif2, int more) {
        assertEquals(pill, main.findViewById(R.id.notifPill).getVisibility());
        assertEquals(notif1, main.findViewById(R.id.notif1).getVisibility());
        assertEquals(notif2, main.findViewById(R.id.notif2).getVisibility());
        assertEquals(more, main.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void postedNotificationsShowTwoIconsThenMore() {
        // One posting shows one icon and two show two; a third keeps both icons and adds "more".
        MainActivity main = start(1, true).get();
        NotificationListener service = Robolectric.setupService(NotificationListener.class);
        post(service, 1);
        assertShown(main, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        post(service, 2);
        assertShown(main, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        post(service, 3);
        assertShown(main, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
    }

    @Test
    public void noIconsWhenSwitchedOffAndThePillAloneWithoutAnIcon() {
        // With the switch saved off, a posted notification leaves all four views hidden.
        MainActivity off = start(1, false).get();
        post(Robolectric.setupService(NotificationListener.class), 1);
        assertShown(off, View.GONE, View.GONE, View.GONE, View.GONE);

        MainActivity on = start(1, true).get();
        // This broadcast carries no "Notification icon" extra, so the pill appears with no icon
        // shown.
        app.sendBroadcast(new Intent("com.example.teardown"));
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(on, View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }
}
