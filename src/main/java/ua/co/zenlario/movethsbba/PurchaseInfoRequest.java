package ua.co.zenlario.movethsbba;

import android.os.Bundle;
import android.os.RemoteException;

import java.security.SecureRandom;

/**
 * InApp Billing request for the purchase information of the notified orders. The Market answers
 * with a PURCHASE_STATE_CHANGED broadcast that carries the nonce sent here.
 */
final class PurchaseInfoRequest extends BillingRequest {

	/** The getPurchaseInformation request code */
	private static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";

	private static final SecureRandom random = new SecureRandom();

	/** Ids of the notifications to ask about */
	final String[] notifyIds;

	PurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle request = super.makeRequestBundle(GET_PURCHASE_INFORMATION);
		request.putLong("NONCE", random.nextLong());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		logResponseCode("getPurchaseInformation", response);
		return response.getLong("REQUEST_ID", -1L);
	}

}
