/*
 * Builds a REQUEST_PURCHASE bundle for one item, sends it through the market service and launches
 * the returned purchase intent via BillingHelper. It returns the response's request id, or -1 when
 * no intent came back; response codes are handed on to BillingHelper.onRequestPurchaseResponse.
 */
package ua.co.zenlario.movethsbba;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * InApp Billing request for buying an item.
 */
final class PurchaseRequest extends BillingRequest {

	/** The RequestPurchase request code */
	private static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";

    /** The product id for the in-app item */
	public final String itemId;

	/** Developer payload sent with the request, if any */
	public final String payload;

	/**
	 * Passes -1 as the start id and sets no payload, so execute never adds DEVELOPER_PAYLOAD for
	 * requests built here.
	 */
	public PurchaseRequest(BillingService service, String itemId) {
		super(service, -1);
		this.itemId = itemId;
		this.payload = null;
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle request = super.makeRequestBundle(REQUEST_PURCHASE);
		if (payload != null) {
			Log.i(getClass().getName(), "RequestPurchase adding payload " + payload);
			request.putString("DEVELOPER_PAYLOAD", payload);
		}
		request.putString("ITEM_ID", itemId);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
		final long requestId;
		// Without a purchase intent nothing can be shown to the user, so -1 is returned in place
		// of a request id.
		if (pendingIntent == null) {
			Log.e(getClass().getName(), "Error with requestPurchase");
			requestId = -1L;
		} else {
			Intent i = new Intent();
			BillingHelper.startIntent(pendingIntent, i);
			requestId = response.getLong("REQUEST_ID", -1L);
		}
		return requestId;
	}
	
	@Override
	protected final void onResponseCode(int responseCode) {
		BillingHelper.onRequestPurchaseResponse(this, responseCode);
	}

}
