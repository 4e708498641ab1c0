package ua.co.zenlario.movethsbba;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * InApp Billing request for confirming received notifications.
 */
final class ConfirmRequest extends BillingRequest {

	/** The confirmNotifications request code */
	private static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

    /** Ids of the notifications to confirm */
	final String[] notifyIds;

	public ConfirmRequest(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle request = super.makeRequestBundle(CONFIRM_NOTIFICATIONS);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		// The response code is only logged; it does not change the returned id.
		logResponseCode("confirmNotifications", response);
		// Returns -1 when the response holds no REQUEST_ID.
		return response.getLong("REQUEST_ID", -1L);
	}

}
