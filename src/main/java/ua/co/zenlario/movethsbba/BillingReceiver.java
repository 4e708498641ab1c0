package ua.co.zenlario.movethsbba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Market's billing broadcasts to BillingService, with the same action and extras.
 */
public final class BillingReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent command = new Intent(intent.getAction());
		command.setClass(context, BillingService.class);
		if (intent.getExtras() != null) {
			command.putExtras(intent.getExtras());
		}
		context.startService(command);
	}

}
