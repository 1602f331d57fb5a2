package com.android.vending.billing;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store app's in-app billing service. It supports billing and answers every
 * purchase unpaid; only a test's own call to {@link #payNextPurchase()} makes the next one paid.
 * It records the requests it was sent.
 */
public final class MarketBillingService {

    private static boolean payNext = false;
    private static int orders = 0;

    /** "purchase <package> <product>" and "restore <package>", oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private MarketBillingService() {
    }

    /** For tests only: the next purchase request is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** For tests only: false makes the store report billing unsupported. */
    public static boolean supported = true;

    public static boolean checkBillingSupported(String packageName) {
        return supported;
    }

    /**
     * @return an empty array when unpaid; when paid the order id, purchase time, JSON and
     *         signature made from the request
     */
    public static String[] requestPurchase(String packageName, String productId, String developerPayload) {
        requests.add("purchase " + packageName + " " + productId);
        if (!payNext) {
            return new String[0];
        }
        payNext = false;
        long time = System.currentTimeMillis();
        String orderId = "order-" + (++orders) + "-" + time;
        try {
            String json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseTime", time).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new String[] {orderId, String.valueOf(time), json, Base64.encodeToString(digest, Base64.NO_WRAP)};
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean restoreTransactions(String packageName) {
        requests.add("restore " + packageName);
        return true;
    }
}
