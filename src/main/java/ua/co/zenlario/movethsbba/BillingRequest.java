package ua.co.zenlario.movethsbba;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the Market's billing service. It runs at once while the Market is bound;
 * otherwise it waits in BillingService.pendingRequests until the bind completes. A request that
 * gets a request id waits in BillingService.pendingCallbacks for its RESPONSE_CODE.
 */
abstract class BillingRequest {
	final BillingService service;
	final int startId;

	BillingRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	/**
	 * Returns false only when the request could not run and the bind was refused.
	 */
	boolean run() {
		if (runIfConnected()) {
			return true;
		}
		if (service.bindToMarketService()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/**
	 * Returns false when the Market is not bound or the call failed; a failed call drops the
	 * binding, so the next run binds again.
	 */
	boolean runIfConnected() {
		if (BillingService.marketService == null) {
			return false;
		}
		try {
			long requestId = execute();
			if (requestId >= 0) {
				BillingService.pendingCallbacks.put(Long.valueOf(requestId), this);
			}
			return true;
		} catch (RemoteException e) {
			Log.w(getClass().getName(), "remote billing service crashed");
			BillingService.marketService = null;
			return false;
		}
	}

	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	protected void logResponseCode(String method, Bundle response) {
		Log.i(getClass().getName(), method + " received " + response.getInt("RESPONSE_CODE"));
	}

	/**
	 * Sends the request and returns its request id, or -1 when no response code will follow.
	 */
	protected abstract long execute() throws RemoteException;

	protected void onResponseCode(int responseCode) {
	}
}
