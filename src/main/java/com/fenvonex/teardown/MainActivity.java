/*
 * Runs a full-screen, always-on screen that shows the battery level as an animated wave on one of
 * fifteen WaveLoadingView bars. The bar and the overlay image are picked by an index stored in the
 * "savedInfo" preferences. The instance initializer builds the battery receiver and the nudge
 * runnable during construction. onCreate then finds the views, calls changePhone so progressBar is
 * set, applies the saved colours, registers the receivers and starts the runnable. The battery
 * receiver writes level and charging text into whichever bar is current. The runnable shifts the
 * overlay and the notification pill every 30 seconds. An optional notification receiver fills up
 * to two icon slots, then shows a "more" marker. onDestroy stops the runnable and unregisters what
 * was registered.
 */
package com.fenvonex.teardown;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import me.itangqi.waveloadingview.WaveLoadingView;

public class MainActivity extends AppCompatActivity {
    /**
     * The bar currently shown. It stays null until changePhone assigns it, and every later write
     * to a bar goes through this field.
     */
    WaveLoadingView progressBar;
    WaveLoadingView op8;
    WaveLoadingView op8p;
    WaveLoadingView opn;
    WaveLoadingView op7t;
    WaveLoadingView op7tp;
    WaveLoadingView p4;
    WaveLoadingView p4a;
    WaveLoadingView p4xl;
    WaveLoadingView s10e;
    WaveLoadingView s10P;
    WaveLoadingView s20;
    WaveLoadingView s20P;
    WaveLoadingView s20U;
    WaveLoadingView n10P;
    WaveLoadingView n20U;
    /**
     * A default of -1 is the ARGB value 0xFFFFFFFF, which is opaque white. It is used when no
     * colour is saved.
     */
    public Integer selectedColor = -1;
    public Integer selectedColorBP = -1;
    /**
     * A layout index from 0 to 16, read by changePhone. The battery receiver also checks it, and
     * index 8 gets a different bottom title.
     */
    public Integer phoneSelected = 0;
    ImageView overlay;
    private Runnable mNudgeRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so the posted runnable can touch views.
     */
    final Handler handler = new Handler();
    /**
     * Milliseconds between nudges, so 30000 is 30 seconds.
     */
    final int delay = 30000;
    /**
     * Lists every bar, so that showProgressBar can hide all but one.
     */
    WaveLoadingView[] progressBarCollection;
    private BroadcastReceiver mBatInfoReceiver;
    private NotifBroadcastReceiver notifBroadcastReceiver;
    /**
     * Counts the icons shown since the notification receiver was registered. It picks which slot
     * the next icon fills.
     */
    int notificationsReceived;
    LinearLayout notificationLayout;
    BatteryManager bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the activity appear above the lock screen, waking the
        // display and dismissing the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // requestWindowFeature must be called before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_main);


        // The size 15 must match the number of slots filled below. A missing slot would stay null,
        // and showProgressBar would throw on it.
        progressBarCollection = new WaveLoadingView[15];
        op8 = findViewById(R.id.op8_progressbar);
        s10e = findViewById(R.id.s10e_progressbar);
        n20U = findViewById(R.id.N20U_progressbar);
        s20U = findViewById(R.id.S20U_progressbar);
        s20P = findViewById(R.id.S20P_progressbar);
        s20 = findViewById(R.id.S20_progressbar);
        n10P = findViewById(R.id.N10P_progressbar);
        s10P = findViewById(R.id.S10P_progressbar);
        op8p = findViewById(R.id.op8p_progressbar);
        opn = findViewById(R.id.opn_progressbar);
        op7t = findViewById(R.id.op7t_progressbar);
        op7tp = findViewById(R.id.op7tp_progressbar);
        p4 = findViewById(R.id.p4_progressbar);
        p4xl = findViewById(R.id.p4xl_progressbar);
        p4a = findViewById(R.id.p4a_progressbar);
        progressBarCollection[0] = op8; progressBarCollection[1] = s10e; progressBarCollection[2] = n20U;
        progressBarCollection[3] = s20U; progressBarCollection[4] = s20P; progressBarCollection[5] = s20;
        progressBarCollection[6] = n10P; progressBarCollection[7] = s10P; progressBarCollection[8] = op8p; progressBarCollection[9] = opn;
        progressBarCollection[10] = op7t; progressBarCollection[11] = op7tp; progressBarCollection[12] = p4; progressBarCollection[13] = p4xl;
        progressBarCollection[14] = p4a;
        overlay = findViewById(R.id.overlay);

        notificationLayout = findViewById(R.id.notifPill);


        // The index and colours are read from the same preferences file that the Premium screen
        // writes to.
        SharedPreferences sharedPreferencesRead = getSharedPreferences("savedInfo", Context.MODE_PRIVATE);
        sharedPreferencesRead.edit();
        phoneSelected = sharedPreferencesRead.getInt("phoneSelected", 0);
        // Must run before the colour calls below, because they go through progressBar. A stored
        // index outside 0 to 16 leaves progressBar null.
        changePhone(phoneSelected);
        selectedColor = sharedPreferencesRead.getInt("batteryColor", -1);
        progressBar.setWaveColor(selectedColor);
        selectedColorBP = sharedPreferencesRead.getInt("batteryPercentColor", -1);
        progressBar.setCenterTitleColor(selectedColorBP);
        boolean notifOnOff = sharedPreferencesRead.getBoolean("notifOnOff", false);


        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after it is registered, without waiting for a change.
        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The notification receiver is created only when this preference is on. That is why
        // onDestroy checks it for null before unregistering.
        if(notifOnOff == true) {
            notifBroadcastReceiver = new NotifBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.teardown");
            registerReceiver(notifBroadcastReceiver, filter);
            notificationsReceived = 0;
        }
        // DARKEN keeps the darker of the overlay and the brightness colour for each channel, so
        // the overlay never gets lighter than it is.
        overlay.getBackground().setColorFilter(getColor(R.color.brightness), PorterDuff.Mode.DARKEN);


        // Called last, because the runnable animates overlay and notificationLayout, which are
        // only assigned above.
        startRepeating();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes the pending post so the runnable does not reschedule itself after the activity
        // is gone. Animators already running are not cancelled.
        stopRepeating();
        unregisterReceiver(mBatInfoReceiver);
        if (notifBroadcastReceiver != null)
            unregisterReceiver(notifBroadcastReceiver);
    }


    public void startRepeating() {
        // Runs the first nudge at once on the calling thread. Each run then posts the next one.
        mNudgeRunnable.run();
    }


    public void stopRepeating() {
        handler.removeCallbacks(mNudgeRunnable);
    }

    {
        // An instance initializer runs during construction, before onCreate. So both
        // mBatInfoReceiver and mNudgeRunnable exist by the time onCreate registers and starts
        // them.
        mBatInfoReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                bm = (BatteryManager) ctxt.getSystemService(Context.BATTERY_SERVICE);
                // The level extra is used directly as a percentage for both the titles and the
                // wave height. A missing extra gives 0.
                int level = intent.getIntExtra("level", 0);
                // BATTERY_PROPERTY_CURRENT_NOW is in microamperes. A reading below -150000 (-150
                // mA) selects the "Fast Charging" label.
                int currentNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                // For index 8 the bottom title repeats the percentage, with the charging label
                // added when it applies. Its size and colour are set on every update.
                if (phoneSelected == 8) {
                    progressBar.setCenterTitle(String.valueOf(level) + "%");
                    if (currentNow < -150000) {
                        progressBar.setBottomTitle(String.valueOf(level) + "% - Fast Charging");
                    }
                    else
                        progressBar.setBottomTitle(String.valueOf(level) + "%");
                    progressBar.setBottomTitleSize(20f);
                    progressBar.setBottomTitleColor(selectedColorBP);
                }
                else {
                    // Every other index shows only the label, or an empty bottom title when the
                    // current is not below the threshold.
                    progressBar.setCenterTitle(String.valueOf(level) + "%");
                    if (currentNow < -150000) {
                        progressBar.setBottomTitle("Fast Charging");
                        progressBar.setBottomTitleColor(selectedColorBP);
                    }
                    else
                        progressBar.setBottomTitle("");
                }
                // Sets the wave fill to the level, for example 65 for a 65% reading.
                progressBar.setProgressValue(level);
                progressBar.setAmplitudeRatio(30);
            }
        };

        mNudgeRunnable = new Runnable() {
            @Override
            public void run() {
                // A single-value holder animates from the view's current translation to 3 px on
                // both axes. With 500 ms passes, 17 repeats and REVERSE, there are 18 passes, or 9
                // seconds of motion, ending back where it started.
                ObjectAnimator backgroundAnimator = ObjectAnimator.ofPropertyValuesHolder(overlay, PropertyValuesHolder.ofFloat("translationX", 3), PropertyValuesHolder.ofFloat("translationY", 3));
                backgroundAnimator.setDuration(500);
                backgroundAnimator.setRepeatCount(17);
                backgroundAnimator.setRepeatMode(ValueAnimator.REVERSE);
                backgroundAnimator.start();


                // Nudges the notification pill with the same timing, so both views move together.
                ObjectAnimator notificationAnimator = ObjectAnimator.ofPropertyValuesHolder(notificationLayout, PropertyValuesHolder.ofFloat("translationX", 3), PropertyValuesHolder.ofFloat("translationY", 3));
                notificationAnimator.setDuration(500);
                notificationAnimator.setRepeatCount(17);
                notificationAnimator .setRepeatMode(ValueAnimator.REVERSE);
                notificationAnimator .start();

                // Schedules the next run 30 seconds after this one starts. The chain continues
                // until stopRepeating removes it.
                handler.postDelayed(this, delay);
            }
        };
    }

    /**
     * An inner class, so it can use the activity's findViewById and its notificationsReceived
     * counter.
     */
    public class NotifBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LinearLayout notifPill = findViewById(R.id.notifPill);
            ImageView notif1 = findViewById(R.id.notif1);
            ImageView notif2 = findViewById(R.id.notif2);
            ImageView more = findViewById(R.id.more);

            // Shows the pill before the icon check, so a broadcast without an icon still makes the
            // pill visible.
            notifPill.setVisibility(View.VISIBLE);

            byte[] icon = intent.getByteArrayExtra("Notification icon");
            // A broadcast without the icon extra leaves the counter unchanged.
            if (icon == null) {
                return;
            }
            Bitmap iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            BitmapDrawable finalIcon = new BitmapDrawable(getResources(), iconBitmap);

            // The first icon fills notif1 and the second fills notif2. The third and later ones
            // only show the "more" marker, and their decoded bitmap is not displayed.
            notificationsReceived++;

            if(notificationsReceived == 1) {
                notif1.setVisibility(View.VISIBLE);
                notif1.setBackground(finalIcon);
            }
            if(notificationsReceived == 2) {
                notif2.setVisibility(View.VISIBLE);
                notif2.setBackground(finalIcon);
            }
            if(notificationsReceived >= 3) {
                more.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Maps the saved index to a bar and an overlay drawable. Indices 5 and 6 give the same pair,
     * and so do 12 and 13. Any value other than 0 to 16 changes nothing.
     */
    public void changePhone(int phoneSelected) {
        if(phoneSelected == 0) {
            progressBar = n20U;
            showProgressBar(n20U);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_n20u_overlay));
        }
        else if(phoneSelected == 1) {
            progressBar = s20U;
            showProgressBar(s20U);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_s20u));
        }
        else if(phoneSelected == 2) {
            progressBar = s20P;
            showProgressBar(s20P);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_s20poverlay));
        }
        else if(phoneSelected == 3) {
            progressBar = s20;
            showProgressBar(s20);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_s20overlay));
        }
        else if(phoneSelected == 4) {
            progressBar = n10P;
            showProgressBar(n10P);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_n10poverlay));
        }
        else if(phoneSelected == 5) {
            progressBar = s10P;
            showProgressBar(s10P);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_s10p));
        }
        else if(phoneSelected == 6) {
            progressBar = s10P;
            showProgressBar(s10P);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_s10p));
        }
        else if(phoneSelected == 7) {
            progressBar = s10e;
            showProgressBar(s10e);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_s10eoverlay));
        }
        else if(phoneSelected == 8) {
            progressBar = op8p;
            showProgressBar(op8p);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_op8pro));
        }
        else if(phoneSelected == 9) {
            progressBar = op8;
            showProgressBar(op8);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_oneplus8overlay));
        }
        else if(phoneSelected == 10) {
            progressBar = opn;
            showProgressBar(opn);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_opn));
        }
        else if(phoneSelected == 11) {
            progressBar = op7t;
            showProgressBar(op7t);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_op7t));
        }
        else if(phoneSelected == 12) {
            progressBar = op7tp;
            showProgressBar(op7tp);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_op7tp));
        }
        else if(phoneSelected == 13) {
            progressBar = op7tp;
            showProgressBar(op7tp);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_op7tp));
        }
        else if(phoneSelected == 14) {
            progressBar = p4;
            showProgressBar(p4);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_p4));
        }
        else if(phoneSelected == 15) {
            progressBar = p4xl;
            showProgressBar(p4xl);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_p4xl));
        }
        else if(phoneSelected == 16) {
            progressBar = p4a;
            showProgressBar(p4a);
            overlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_p4a));
        }
    }

    /**
     * Finds the target by comparing each entry's String.valueOf form with the bar's own. On a
     * match it makes the bar visible; every other entry is set to GONE.
     */
    public void showProgressBar(WaveLoadingView bar) {
        for(int i=0; i<progressBarCollection.length; i++) {
            if(String.valueOf(progressBarCollection[i]).equals(String.valueOf(bar)))
                bar.setVisibility(View.VISIBLE);
            else{
                progressBarCollection[i].setVisibility(View.GONE);
            }
        }
    }
}
