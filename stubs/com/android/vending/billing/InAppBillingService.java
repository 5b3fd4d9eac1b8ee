// Stands in for Google Play's in-app billing service (the Play Store's IInAppBillingService, API
// version 3), which is not rebuilt here. It answers unpaid: billing is supported, the account owns
// nothing and a purchase ends without payment. Only test code may set "paid", after which a purchase
// through this connection is paid and then owned.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Set by tests only: purchases are paid. */
    public static boolean paid = false;

    private final ArrayList<String> ownedData = new ArrayList<String>();

    private InAppBillingService() {
    }

    public static InAppBillingService bind(Context context) {
        return new InAppBillingService();
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** The purchases the account owns, as purchase data JSON. */
    public Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(ownedData));
        return bundle;
    }

    /** The result data the store's purchase screen hands back for a purchase of sku. */
    public Intent buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent data = new Intent();
        if (!paid) {
            data.putExtra(RESPONSE_CODE, RESULT_ERROR);
            return data;
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "order." + System.currentTimeMillis());
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            ownedData.add(purchase.toString());
            data.putExtra(RESPONSE_CODE, RESULT_OK);
            data.putExtra(INAPP_PURCHASE_DATA, purchase.toString());
        } catch (JSONException e) {
            data.putExtra(RESPONSE_CODE, RESULT_ERROR);
        }
        return data;
    }
}
