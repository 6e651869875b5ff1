/*
 * Builds the start screen, which offers a notification switch, two colour spinners and a phone
 * list grouped under brand headers, and persists each choice in the "savedInfo" preferences.
 * onCreate restores every saved control before it attaches that control's listener. The listeners
 * that save all write through the one editor created here and commit at once. Picking a phone
 * stores its index and opens MainActivity, which the tests show reads these same keys, and the
 * premium button opens Premium.
 */
package com.fenvonex.teardown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Home extends AppCompatActivity {

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        sp = getSharedPreferences("savedInfo", MODE_PRIVATE);
        editor = sp.edit();

        Switch notifSwitch = findViewById(R.id.notifSwitch);
        // Restored before the listener is attached, so showing the saved state neither writes it
        // again nor reopens the settings screen; false is used when nothing was ever saved.
        notifSwitch.setChecked(sp.getBoolean("notifOnOff", false));
        notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                editor.putBoolean("notifOnOff", isChecked);
                // commit() writes synchronously, so the value is on disk before any screen started
                // next reads it.
                editor.commit();
                // Only switching on opens the system notification-access screen, where the user
                // can grant access to NotificationListener; switching off just saves false.
                if (isChecked)
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });

        colorChoice(R.id.batteryColor, "batteryColor");
        colorChoice(R.id.batteryPercentColor, "batteryPercentColor");

        findViewById(R.id.premiumButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home.this, Premium.class));
            }
        });

        // The index of a name here is the value saved as phoneSelected, so reordering or inserting
        // names changes what earlier saved choices mean and moves the header breaks at 0, 8 and
        // 14.
        String[] names = {"Galaxy Note20 Ultra", "Galaxy S20 Ultra", "Galaxy S20 Plus", "Galaxy S20", "Galaxy Note 10 Plus",
                "Galaxy S10 Plus", "Galaxy S10", "Galaxy s10e", "OnePlus 8 Pro", "OnePlus 8", "OnePlus Nord", "OnePlus 7t",
                "OnePlus 7t Pro", "OnePlus 7 Pro", "Pixel 4", "Pixel 4 XL", "Pixel 4a"};
        // Parallel to names: entry i is the overlay for names[i], so both arrays need the same
        // length or the loop below overruns overlays.
        int[] overlays = {R.drawable.ic_n20u_overlay, R.drawable.ic_s20u, R.drawable.ic_s20poverlay, R.drawable.ic_s20overlay,
                R.drawable.ic_n10poverlay, R.drawable.ic_s10p, R.drawable.ic_s10p, R.drawable.ic_s10eoverlay, R.drawable.ic_op8pro,
                R.drawable.ic_oneplus8overlay, R.drawable.ic_opn, R.drawable.ic_op7t, R.drawable.ic_op7tp, R.drawable.ic_op7tp,
                R.drawable.ic_p4, R.drawable.ic_p4xl, R.drawable.ic_p4a};
        // Indexed by phone index rather than list row, so it holds 17 entries while the list holds
        // 20.
        String[] URLS = new String[names.length];
        ArrayList<Object> list = new ArrayList<>();
        // Each header is inserted just before the first phone of its brand, which gives Samsung at
        // row 0, phones 0 to 7 at rows 1 to 8, OnePlus at row 9, phones 8 to 13 at rows 10 to 15,
        // Google at row 16 and phones 14 to 16 at rows 17 to 19.
        for (int i = 0; i < names.length; i++) {
            if (i == 0) list.add("Samsung");
            if (i == 8) list.add("OnePlus");
            if (i == 14) list.add("Google");
            list.add(new Phone(names[i], i, getDrawable(overlays[i])));
            // Builds an android.resource URI from the package name and the numeric drawable id.
            URLS[i] = "android.resource://" + getPackageName() + "/" + overlays[i];
        }

        ListView phoneList = findViewById(R.id.phoneList);
        phoneList.setAdapter(new CustomListView(this, list, URLS));
        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts header rows too, so Pixel 4a is row 19 although its index is 16.
                Object item = parent.getItemAtPosition(position);
                // Header rows are plain Strings and fall through without saving or navigating.
                if (item instanceof Phone) {
                    // Saves the Phone's getPosition() value, and each Phone was built with its
                    // index i above, not with its list row.
                    editor.putInt("phoneSelected", ((Phone) item).getPosition());
                    editor.commit();
                    startActivity(new Intent(Home.this, MainActivity.class));
                }
            }
        });
    }

    /**
     * Restores and saves the colour for one spinner under key. The saved value is an ARGB int, and
     * the default -1 equals 0xFFFFFFFF (opaque white), so with nothing saved a "#FFFFFF" entry in
     * the array would be matched. If two entries parse to the same colour, the later one wins the
     * selection.
     */
    void colorChoice(int spinnerId, final String key) {
        // Every entry must parse with Color.parseColor, which throws IllegalArgumentException on a
        // malformed string; final so the listener below can reuse it.
        final String[] colors = getResources().getStringArray(R.array.colors);
        Spinner spinner = findViewById(spinnerId);
        for (int i = 0; i < colors.length; i++) {
            if (Color.parseColor(colors[i]) == sp.getInt(key, -1))
                spinner.setSelection(i);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position is taken as an index into colors, which relies on the spinner's rows
                // following the order of R.array.colors.
                editor.putInt(key, Color.parseColor(colors[position]));
                editor.commit();
            }

            // Nothing is saved here, so the last stored colour stays in effect.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
