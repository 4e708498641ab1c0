/*
 * Billing observer for the level screen: it records on the activity whether billing is supported
 * and, on each purchase-state change, recomputes the activity's hint total and refreshes the hints
 * label. The count shown is totalHints minus hintsUsed, and the use-hint button is made visible
 * when that count is positive. Callbacks arrive on the handler's thread through BillingBase, so
 * that handler must run on the UI thread for these view updates.
 */
package ua.co.zenlario.movethsbba;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

final class LevelPurchaseObserver extends BillingBase {
    /**
     * True when assertions are disabled for LevelActivity's class, in which case the null check on
     * the hints view below is skipped.
     */
    private static final boolean assertionsOff;
    final LevelActivity activity;

    static {
        boolean off;
        if (!LevelActivity.class.desiredAssertionStatus()) {
            off = true;
        } else {
            off = false;
        }
        assertionsOff = off;
    }

    public LevelPurchaseObserver(LevelActivity activity, Handler handler) {
        super(activity, handler);
        this.activity = activity;
    }

    @Override // ua.co.zenlario.movethsbba.BillingBase
    public final void onBillingSupported(boolean supported) {
        this.activity.billingAvailable = supported;
    }

    @Override // ua.co.zenlario.movethsbba.BillingBase
    public final void onPurchaseStateChange(int purchaseState, String itemId, String order) {
        Log.i(getClass().getName(), "onPurchaseStateChange " + itemId + ", " + purchaseState + ", " + order);
        this.activity.computeTotalHints();
        if (assertionsOff || this.activity.totalHintsView != null) {
            TextView textView = this.activity.totalHintsView;
            StringBuilder sb = new StringBuilder();
            LevelActivity levelActivity = this.activity;
            // With 5 total hints and 2 used, the label reads 3 hints available.
            textView.setText(sb.append(levelActivity.totalHints - levelActivity.hintsUsed).append(" hints available").toString());
            LevelActivity hostActivity = this.activity;
            // A count of zero or less leaves the button's visibility as it was.
            if (hostActivity.totalHints - hostActivity.hintsUsed > 0) {
                this.activity.useHintButton.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        throw new AssertionError();
    }

    @Override // ua.co.zenlario.movethsbba.BillingBase
    public final void onRequestPurchaseResponse(PurchaseRequest request, int response) {
        Log.i(getClass().getName(), "onRequestPurchaseResponse for " + request.itemId + " returned " + response);
    }
}
