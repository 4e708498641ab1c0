/*
 * Static relay between billing code and whichever BillingBase was last registered through
 * setService; each forwarder does nothing while no service is set. Purchase responses take a
 * different route: they are logged and then saved by a SaveRunnable on a new background thread.
 */
package ua.co.zenlario.movethsbba;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingHelper {
    /**
     * Current receiver, replaced by setService and read by each forwarder at call time.
     */
    static BillingBase service;

    public static void startIntent(PendingIntent intent, Intent intentRequest) {
        if (service != null) {
            service.startIntent(intent, intentRequest);
        }
    }

    public static void notifyPurchaseResponse(Context context, int purchaseState, String userId, String orderId, long purchaseTime, String order) {
        Log.i(BillingHelper.class.getName(), "purchaseResponse for " + userId + ", " + orderId + ", " + order + ": " + purchaseState);
        // The save runs off the caller's thread, so this returns before the record is written.
        new Thread(new SaveRunnable(context, orderId, userId, purchaseState, purchaseTime, order)).start();
    }

    public static synchronized void setService(BillingBase sd) {
        service = sd;
    }

    public static void onRequestPurchaseResponse(PurchaseRequest request, int result) {
        if (service != null) {
            service.onRequestPurchaseResponse(request, result);
        }
    }

    public static void onBillingSupported(boolean supported) {
        if (service != null) {
            service.onBillingSupported(supported);
        }
    }
}
