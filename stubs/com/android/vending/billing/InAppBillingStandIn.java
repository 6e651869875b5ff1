/*
 * Stand-in for the store's in-app billing service (action com.android.vending.billing.InAppBillingService.BIND,
 * package com.android.vending), which is not here. It answers as the store does for a user who has not paid:
 * billing supported, nothing owned, and a buy request not paid for. Only a test's own call to own() marks a product
 * as owned; the app never registers it. It makes no key and checks no signature.
 */
package com.android.vending.billing;

import android.os.Bundle;

import com.anjlab.android.iab.v3.Constants;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private final List<String> owned = new ArrayList<>();

    public void own(String productId) {
        owned.add(productId);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.RESPONSE_CODE, code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return Constants.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(owned.contains(sku) ? Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        if (Constants.PRODUCT_TYPE_MANAGED.equals(type))
            for (String sku : owned)
                purchases.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\",\"purchaseToken\":\"" + packageName + "." + sku + "\"}");
        Bundle bundle = response(Constants.BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(Constants.INAPP_PURCHASE_DATA_LIST, purchases);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return Constants.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return response(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return Constants.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return Constants.BILLING_RESPONSE_RESULT_OK;
    }
}
