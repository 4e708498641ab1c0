package ua.co.zenlario.movethsbba;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * An InApp Billing request for checking if InApp Billing is supported.
 */
final class CheckSupportRequest extends BillingRequest {

	/** The startCheckSupport request code */
	private static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";

	public CheckSupportRequest(BillingService service) {
		super(service, -1);
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle request = super.makeRequestBundle(CHECK_BILLING_SUPPORTED);
		Bundle b = BillingService.marketService.sendBillingRequest(request);
		
		// Missing response code counts as an error (3)
		int responseCode = (b.containsKey("RESPONSE_CODE")) ?
				b.getInt("RESPONSE_CODE") :
				3;
		// Only code 0 means supported; any other code, including the default 3 for a missing code,
		// reports unsupported.
		boolean isBillingSupported = responseCode == 0;

		BillingHelper.onBillingSupported(isBillingSupported);
		// This request has no request id to return, so it always returns -1.
		return -1L;
	}

}
