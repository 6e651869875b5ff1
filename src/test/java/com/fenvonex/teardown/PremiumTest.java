/*
 * Robolectric tests for Premium's offer text and purchase flow. A test that needs billing routes
 * the bind for the store's billing service to an InAppBillingStandIn, which owns nothing at first,
 * so buying is answered as not paid. Calling own() on the product before the click turns the same
 * click into a success that saves "purchasedPremium" and returns to Home.
 */
package com.fenvonex.teardown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Same "savedInfo" file that Premium writes the purchase flag to.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("savedInfo", 0);
    /**
     * A new instance per test, so products owned in one test never leak into another.
     */
    InAppBillingStandIn store = new InAppBillingStandIn();

    /**
     * Makes bindService for this billing action and package hand back the InAppBillingStandIn,
     * then builds Premium.
     */
    ActivityController<Premium> openWithStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        ActivityController<Premium> controller = Robolectric.buildActivity(Premium.class).setup();
        // Running the looper delivers the service connection, so billing is ready before a test
        // clicks buy.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void showsTheOfferAndTheNoticeOnlyWhenStillEnabled() {
        // Started without extras, so stillEnabled counts as false and the notice stays hidden.
        Premium premium = Robolectric.setupActivity(Premium.class);
        CharSequence text = ((TextView) premium.findViewById(R.id.adText)).getText();
        // The first colour span must cover exactly the word "premium" and use orange1.
        ForegroundColorSpan span = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("premium", text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanEnd(span)).toString());
        assertEquals(premium.getColor(R.color.orange1), span.getForegroundColor());
        assertEquals(View.GONE, premium.findViewById(R.id.serviceEnabled).getVisibility());

        // The stillEnabled extra is what makes the notice visible.
        Intent stillEnabled = new Intent(RuntimeEnvironment.getApplication(), Premium.class).putExtra("stillEnabled", true);
        premium = Robolectric.buildActivity(Premium.class, stillEnabled).setup().get();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.serviceEnabled).getVisibility());
    }

    @Test
    public void buyingUnpaidShowsTheError() {
        Premium premium = openWithStore().get();
        premium.findViewById(R.id.buyButton).performClick();
        // The store answers an unowned product with a user-cancelled code, so Premium shows the
        // error toast, saves no flag and stays open.
        assertEquals("There was an error buying Premium", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("purchasedPremium"));
        assertFalse(premium.isFinishing());
    }

    @Test
    public void buyingWhenOwnedSavesItAndGoesHome() {
        ActivityController<Premium> controller = openWithStore();
        // Owned after Premium has connected, so only the buy request sees it; the store then
        // answers that the item is already owned.
        store.own("liquid_teardown_premium");
        controller.get().findViewById(R.id.buyButton).performClick();
        // The message is compared exactly as Premium shows it.
        assertEquals("Liquid Premium purchased succesfully. Enjoy", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("purchasedPremium", false));
        assertEquals(Home.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());

        // Destroying Premium must release its billing connection exactly once.
        controller.destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
