/*
 * Answers version-1 billing requests inside the app's process with no Market purchase screen. Each
 * request that gets a request id has its RESPONSE_CODE broadcast sent before the call returns. A
 * purchase is cancelled unless completeNextPurchase() was called first. Paid orders stay stored
 * until CONFIRM_NOTIFICATIONS removes them.
 */
package market;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Market's in-app billing service (version 1), which the app binds with
 * com.android.vending.billing.MarketBillingService.BIND. It answers CHECK_BILLING_SUPPORTED,
 * REQUEST_PURCHASE, GET_PURCHASE_INFORMATION and CONFIRM_NOTIFICATIONS from what each request
 * asks, and sends the Market's broadcasts (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED)
 * to the asking package. A purchase stays unpaid: the buyer cancels it and no order comes, unless
 * a test calls completeNextPurchase(). Purchase information is signed with this stand-in's own
 * RSA key, which the app does not hold.
 */
public final class MarketBilling extends com.android.vending.a.b {
    public static final Intent INTENT = new Intent("com.android.vending.billing.MarketBillingService.BIND")
            .setPackage("com.android.vending");

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private static boolean completeNext;

    private final Context context;
    /** Orders not yet confirmed, by notification id. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private long lastRequestId;
    private KeyPair keys;

    public MarketBilling(Context context) {
        this.context = context;
    }

    /** The next purchase is paid: its order is notified instead of being cancelled. */
    public static void completeNextPurchase() {
        completeNext = true;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        String pkg = request.getString("PACKAGE_NAME");
        if (request.getInt("API_VERSION") != 1) {
            response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return response;
        }
        if (!context.getPackageName().equals(pkg) || method == null) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return response;
        }
        try {
            switch (method) {
                case "CHECK_BILLING_SUPPORTED":
                    break;
                case "REQUEST_PURCHASE":
                    requestPurchase(request, pkg, response);
                    break;
                case "GET_PURCHASE_INFORMATION":
                    purchaseInformation(request, pkg, response);
                    break;
                case "CONFIRM_NOTIFICATIONS":
                    for (String id : request.getStringArray("NOTIFY_IDS")) {
                        orders.remove(id);
                    }
                    respondLater(pkg, response, RESULT_OK);
                    break;
                default:
                    response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                    return response;
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        response.putInt("RESPONSE_CODE", RESULT_OK);
        return response;
    }

    private void requestPurchase(Bundle request, String pkg, Bundle response) throws JSONException {
        String item = request.getString("ITEM_ID");
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("ITEM_ID", item);
        // Unlike the Market, no buyer is asked: the outcome comes only from the static flag, and a
        // paid purchase clears that flag again.
        long id = respondLater(pkg, response, completeNext ? RESULT_OK : RESULT_USER_CANCELED);
        response.putParcelable("PURCHASE_INTENT",
                PendingIntent.getActivity(context, (int) id, buy, PendingIntent.FLAG_IMMUTABLE));
        if (completeNext) {
            completeNext = false;
            JSONObject order = new JSONObject()
                    .put("notificationId", "notify" + id)
                    .put("orderId", "order" + id)
                    .put("packageName", pkg)
                    .put("productId", item)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0);
            if (request.containsKey("DEVELOPER_PAYLOAD")) {
                order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
            }
            orders.put("notify" + id, order);
            send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "notify" + id), pkg);
        }
    }

    private void purchaseInformation(Bundle request, String pkg, Bundle response)
            throws JSONException, GeneralSecurityException {
        JSONArray asked = new JSONArray();
        for (String id : request.getStringArray("NOTIFY_IDS")) {
            if (orders.containsKey(id)) {
                asked.put(orders.get(id));
            }
        }
        String data = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", asked).toString();
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // Unlike the Market, the signing key is generated on first use, so the app's own licensing
        // public key cannot verify this signature.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        respondLater(pkg, response, RESULT_OK);
        send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", data)
                .putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)), pkg);
    }

    /** Gives the request an id and sends that id's RESPONSE_CODE broadcast. */
    private long respondLater(String pkg, Bundle response, int code) {
        long id = ++lastRequestId;
        response.putLong("REQUEST_ID", id);
        send(new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", id).putExtra("response_code", code), pkg);
        return id;
    }

    private void send(Intent intent, String pkg) {
        context.sendBroadcast(intent.setPackage(pkg));
    }
}
