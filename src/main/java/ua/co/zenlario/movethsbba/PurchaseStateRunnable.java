/*
 * Carries one purchase result onto the handler's thread; run forwards the state, the string given
 * second and the signed data to onPurchaseStateChange.
 */
package ua.co.zenlario.movethsbba;

final class PurchaseStateRunnable implements Runnable {
    private final int extra;
    private final BillingBase observer;
    private final int purchaseState;
    private final long purchaseTime;
    private final String signedData;
    private final String userId;

    /**
     * BillingBase passes its itemId as the string argument, so it reaches onPurchaseStateChange as
     * the item id.
     */
    PurchaseStateRunnable(BillingBase observer, int purchaseState, String userId, int extra, long purchaseTime, String signedData) {
        this.observer = observer;
        this.purchaseState = purchaseState;
        this.userId = userId;
        this.extra = extra;
        this.purchaseTime = purchaseTime;
        this.signedData = signedData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.observer.onPurchaseStateChange(this.purchaseState, this.userId, this.signedData);
    }
}
