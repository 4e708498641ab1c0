package ua.co.zenlario.movethsbba;

import android.content.Context;

/** {@link Runnable} that records an order in the {@link PurchaseDatabase} and notifies the billing listener */
final class SaveRunnable implements Runnable {

	private final Context context;

	private final String key;

	private final int code;

	private final String name;

    private final long time;

	private final String extra;

	SaveRunnable (Context c, String key, String name, int code, long time, String extra) {
		this.context = c;
		this.key = key;
		this.name = name;
		this.code = code;
		this.time = time;
		this.extra = extra;
	}

	/**
	 * Records the order.
	 * @see Runnable#run()
	 */
	public final void run() {
		// Opens its own database and closes it before notifying, so no connection stays open while
		// the listener runs.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int row = db.recordOrder(key, name, code, time, extra);
		db.close();
		
		// Holds the BillingHelper.class lock so service cannot change between the null check and
		// the call; with no service the order is still recorded.
		synchronized (BillingHelper.class) {
			if (BillingHelper.service != null)
				BillingHelper.service.postResponse(code, name, row, time, extra);
		}
	}

}
