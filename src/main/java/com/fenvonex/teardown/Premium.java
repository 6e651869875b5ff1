/*
 * Sells the premium upgrade through a BillingProcessor that is created and initialized in onCreate
 * before the buy button can be used. The headline's keyword is coloured by colorized. A notice
 * shows when the starting intent sets "stillEnabled". Purchase results come back through
 * onActivityResult, which hands them to the processor. The processor then calls onProductPurchased
 * or onBillingError on this activity. A successful purchase saves a flag in the "savedInfo"
 * preferences, opens Home and closes this screen. onDestroy releases the processor.
 */
package com.fenvonex.teardown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class Premium extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Built with the license key from resources, with this activity as its callback handler. It is
     * released in onDestroy.
     */
    BillingProcessor bp;
    SharedPreferences sp;
    /**
     * One editor is reused for all writes; the only write is the purchase flag.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_premium);

        bp = new BillingProcessor(this, getResources().getString(R.string.license), this);
        // Must be called before purchase() so the processor is ready when the button is tapped.
        bp.initialize();

        sp = getSharedPreferences("savedInfo", MODE_PRIVATE);
        editor = sp.edit();

        TextView title = findViewById(R.id.adText);
        title.setText(colorized("Get premium to enjoy Liquid Teardown forever", "premium", getResources().getColor(R.color.orange1)), TextView.BufferType.SPANNABLE);
        Intent myIntent = getIntent();
        TextView service = findViewById(R.id.serviceEnabled);
        // The notice shows only when the caller set this extra to true; otherwise the default
        // false keeps it hidden.
        if(myIntent.getBooleanExtra("stillEnabled", false) == true){
            service.setVisibility(View.VISIBLE);
        }


        TextView buyButton = findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bp.purchase(Premium.this, "liquid_teardown_premium");
            }
        });
    }

    /**
     * Colours every non-overlapping match of target. For "Get premium to enjoy…" with target
     * "premium", indexOf returns 4, so characters 4 to 11 are coloured. Then fromIndex becomes 11
     * and the next search returns -1, which ends the loop. The target must not be empty, because a
     * zero-length match would leave fromIndex unchanged.
     */
    public static Spannable colorized(String fullString,
                                      String target, int targetColor) {

        Spannable spannable = new SpannableString(fullString);
        boolean hasNext = true;
        int fromIndex = 0;
        while (hasNext) {
            int startIndex = fullString.indexOf(target, fromIndex);
            if (startIndex < 0) {
                hasNext = false;
                continue;
            }
            ForegroundColorSpan targetSpan = new ForegroundColorSpan(targetColor);
            spannable.setSpan(targetSpan, startIndex, startIndex + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Jumping past the whole match keeps the spans from overlapping and moves the search
            // forward.
            fromIndex = startIndex + target.length();
        }
        return spannable;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, "Liquid Premium purchased succesfully. Enjoy", Toast.LENGTH_SHORT).show();
        editor.putBoolean("purchasedPremium", true);
        // commit() writes synchronously, so the flag is stored before Home starts and reads it.
        editor.commit();
        Intent intent = new Intent(this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from Home does not return
        // here.
        finish();

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, "There was an error buying Premium", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor returns true when it handled the result as a purchase. Only results it
        // does not take reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is destroyed. The null check covers
        // the case where onCreate did not get far enough to build it.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
}
