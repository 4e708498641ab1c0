/*
 * Base for purchase observers: subclasses receive billing-support, purchase-state and
 * request-response callbacks, while this class launches purchase intents for the host activity and
 * reposts purchase results onto the given handler's thread. At construction it looks up, by
 * reflection, a startIntentSender method on the activity's class. startIntent uses that method
 * when it is found and otherwise sends the pending intent directly. postResponse wraps its
 * arguments in a PurchaseStateRunnable, which later calls onPurchaseStateChange.
 */
package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class BillingBase {
    /**
     * Parameter types of the looked-up method: an IntentSender, a fill-in Intent and three ints.
     */
    private static final Class[] startIntentSenderArgs = {IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
    private final Activity activity;
    /**
     * One array is reused for every reflective call rather than allocated per call.
     */
    private Object[] invokeArgs = new Object[5];
    private final Handler handler;
    private Method startIntentSenderMethod;

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(int purchaseState, String itemId, String order);

    public abstract void onRequestPurchaseResponse(PurchaseRequest request, int response);

    public BillingBase(Activity activity, Handler handlerParam) {
        this.activity = activity;
        this.handler = handlerParam;
        try {
            // getMethod finds only public methods, inherited ones included; on a missing method or
            // a security refusal the field stays null and startIntent takes the fallback path.
            this.startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", startIntentSenderArgs);
        } catch (SecurityException e) {
            this.startIntentSenderMethod = null;
        } catch (NoSuchMethodException e2) {
            this.startIntentSenderMethod = null;
        }
    }

    final void postResponse(int responseCode, String itemId, int resultCode, long payloadId, String signedData) {
        // The runnable runs on the thread that owns the handler, so the subclass callback sees the
        // result there rather than on the caller's thread.
        this.handler.post(new PurchaseStateRunnable(this, responseCode, itemId, resultCode, payloadId, signedData));
    }

    final void startIntent(PendingIntent pendingIntent, Intent intent) {
        if (this.startIntentSenderMethod != null) {
            try {
                this.invokeArgs[0] = pendingIntent.getIntentSender();
                this.invokeArgs[1] = intent;
                // The three zeros fill the int parameters: flag mask, flag values and extra flags.
                this.invokeArgs[2] = 0;
                this.invokeArgs[3] = 0;
                this.invokeArgs[4] = 0;
                this.startIntentSenderMethod.invoke(this.activity, this.invokeArgs);
            } catch (Exception e) {
                Log.e(getClass().getName(), "error starting activity", e);
            }
        } else {
            try {
                // Fallback: sends the pending intent with code 0 and the given fill-in intent,
                // using the activity as context.
                pendingIntent.send(this.activity, 0, intent);
            } catch (PendingIntent.CanceledException e2) {
                Log.e(getClass().getName(), "error starting activity", e2);
            }
        }
    }
}
