/*
 * Exercises in-app billing from the level screen. openLevel starts a level of pack 1, which binds
 * the Market billing service, and the hint dialog's buy buttons send purchase requests.
 * deliverBroadcasts turns the Market's broadcasts into BillingService starts, and results are read
 * from the static request queues, the logs, the hint texts and the purchase database. The static
 * BillingService fields and BillingHelper's service outlive a test, so setUp clears them first.
 */
package ua.co.zenlario.movethsbba;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import market.MarketBilling;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host.Host.install(app);
        BillingService.marketService = null;
        BillingService.pendingRequests.clear();
        BillingService.pendingCallbacks.clear();
        BillingHelper.setService(null);
    }

    private LevelActivity openLevel() {
        // The intent carries the map of pack 1's lowest-id level.
        LevelDatabaseHelper levels = new LevelDatabaseHelper(app);
        Cursor c = levels.getReadableDatabase().query("Levels",
                new String[]{"Map"}, "Pack = ?", new String[]{"1"}, null, null, "_id");
        c.moveToFirst();
        Intent intent = new Intent(app, LevelActivity.class).putExtra("level", c.getString(0)).putExtra("set", 1);
        c.close();
        levels.close();
        LevelActivity a = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        // Idling lets the billing bind and its support check finish before the test looks.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Opens the hint dialog with the level screen's hint button. */
    private static Dialog hintDialog(LevelActivity a) {
        a.findViewById(R.id.hint).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs BillingService for every start the Market's broadcasts caused, as Android would. */
    private void deliverBroadcasts() {
        shadowOf(getMainLooper()).idle();
        Intent start;
        // A start may cause more broadcasts and so more starts; the loop runs until none are left,
        // giving each start its own id from 1 up.
        for (int id = 1; (start = shadowOf(app).getNextStartedService()) != null; id++) {
            Robolectric.buildService(BillingService.class, start).create().startCommand(0, id);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void openingLevelFindsBillingSupported() {
        LevelActivity a = openLevel();
        // The bind yields MarketBilling, and the support check leaves no request queued.
        assertTrue(BillingService.marketService instanceof MarketBilling);
        assertTrue(BillingService.pendingRequests.isEmpty());
        assertTrue(a.billingAvailable);
    }

    @Test
    public void marketRefusedBindDisablesBuying() {
        // With the bind action unbindable, billing is off, and a buy closes the hint dialog and
        // shows the disabled message.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        LevelActivity a = openLevel();
        assertFalse(a.billingAvailable);
        Dialog hints = hintDialog(a);
        hints.findViewById(R.id.buy_button_15).performClick();
        assertFalse(hints.isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("billing is disabled"));
    }

    @Test
    public void buyingStartsMarketPurchaseAndGetsItsResponseCode() {
        LevelActivity a = openLevel();
        hintDialog(a).findViewById(R.id.buy_button_5).performClick();
        // A buy launches the Market's purchase intent sender and waits as one callback until the
        // response broadcast, logged with code 1, removes it.
        assertNotNull(shadowOf(a).getLastIntentSenderRequest());
        assertEquals(1, BillingService.pendingCallbacks.size());
        deliverBroadcasts();
        assertTrue(BillingService.pendingCallbacks.isEmpty());
        assertTrue(logged("onRequestPurchaseResponse for hints.5 returned 1"));
    }

    @Test
    public void paidOrderIsAskedForWithFreshNoncesAndRefusedWithoutKey() throws Exception {
        LevelActivity a = openLevel();
        // The completed purchase makes the Market send IN_APP_NOTIFY, and the last one found is
        // sent again.
        MarketBilling.completeNextPurchase();
        hintDialog(a).findViewById(R.id.buy_button_15).performClick();
        deliverBroadcasts();
        // The Market notifies again while the order is unconfirmed.
        Intent notify = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().endsWith("IN_APP_NOTIFY")) {
                notify = sent;
            }
        }
        app.sendBroadcast(notify);
        deliverBroadcasts();

        List<Long> nonces = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().endsWith("PURCHASE_STATE_CHANGED")) {
                JSONObject info = new JSONObject(sent.getStringExtra("inapp_signed_data"));
                assertEquals("hints.15", info.getJSONArray("orders").getJSONObject(0).getString("productId"));
                nonces.add(info.getLong("nonce"));
            }
        }
        // Each notice makes its own info request with a SecureRandom nonce, so the two answers
        // carry different nonces.
        assertEquals(2, nonces.size());
        assertNotEquals(nonces.get(0), nonces.get(1));
        // With no public key set, the signed data is refused and the order not recorded, so the
        // total stays at the base 5 hints.
        assertTrue(logged("Please set the public key"));
        assertTrue(BillingService.pendingCallbacks.isEmpty());
        a.computeTotalHints();
        assertEquals(5, a.totalHints);
    }

    @Test
    public void hintTotalAddsRecordedPacksToFive() {
        PurchaseDatabase db = new PurchaseDatabase(app);
        // Two hints.5 orders and one hints.15 give 5 + 5 + 5 + 15 = 30; the order for another
        // product adds nothing.
        db.recordOrder("o1", "hints.5", 0, 1L, null);
        db.recordOrder("o2", "hints.5", 0, 2L, null);
        db.recordOrder("o3", "hints.15", 0, 3L, null);
        db.recordOrder("o4", "other", 0, 4L, null);
        db.close();
        Dialog hints = hintDialog(openLevel());
        assertEquals("You have 30 hints", ((TextView) hints.findViewById(R.id.total_hints)).getText().toString());
    }

    @Test
    public void recordedOrderRefreshesHintDialog() throws Exception {
        LevelActivity a = openLevel();
        TextView total = hintDialog(a).findViewById(R.id.total_hints);
        BillingHelper.notifyPurchaseResponse(a, 0, "hints.5", "o1", 1L, null);
        // The count is polled every 10 ms, up to about five seconds, until the text changes; one
        // hints.5 order makes 5 + 5 = 10.
        for (int i = 0; i < 500 && total.getText().toString().startsWith("You"); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("10 hints available", total.getText().toString());
    }

    @Test
    public void recordOrderCountsPurchasedAndRefundedStates() {
        PurchaseDatabase db = new PurchaseDatabase(app);
        // recordOrder returns the product's count after the order: states 0 and 2 add one, state 1
        // adds none, and an order recorded again in state 1 takes back its earlier count.
        assertEquals(1, db.recordOrder("o1", "hints.5", 0, 1L, null));
        assertEquals(1, db.recordOrder("o2", "hints.5", 1, 2L, null));
        assertEquals(2, db.recordOrder("o3", "hints.5", 2, 3L, null));
        assertEquals(1, db.recordOrder("o1", "hints.5", 1, 4L, null));
        assertEquals(0, db.recordOrder("o3", "hints.5", 1, 5L, null));
        Cursor purchased = db.getPurchasedCursor();
        // At a count of zero the product has no purchased row left.
        assertEquals(0, purchased.getCount());
        purchased.close();
        db.close();
    }

    @Test
    public void nonceIsValidOnce() {
        long nonce = System.nanoTime();
        assertTrue(KeyDecoder.isNonceValid(nonce));
        KeyDecoder.addNonce(nonce);
        assertFalse(KeyDecoder.isNonceValid(nonce));
    }

    @Test
    public void requestWaitsForMarketAfterFailedCall() {
        BillingService service = new BillingService();
        service.initContext(app);
        // This market service throws on every request.
        BillingService.marketService = new com.android.vending.a.b() {
            @Override
            public Bundle sendBillingRequest(Bundle request) throws RemoteException {
                throw new RemoteException();
            }
        };
        PurchaseRequest request = new PurchaseRequest(service, "hints.5");
        // run still returns true; the failed call drops the service and queues the request, and
        // idling lets the service bind again and send it, after which it waits as a callback.
        assertTrue(request.run());
        assertNull(BillingService.marketService);
        assertEquals(Collections.singletonList(request), BillingService.pendingRequests);
        shadowOf(getMainLooper()).idle();
        assertTrue(BillingService.pendingRequests.isEmpty());
        assertSame(request, BillingService.pendingCallbacks.values().iterator().next());
    }
}
