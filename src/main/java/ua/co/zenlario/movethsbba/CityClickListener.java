/*
 * Opens HomeActivity when a city row is tapped, passing the row's one-based position as the
 * setActive extra.
 */
package ua.co.zenlario.movethsbba;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Listens for clicks on city buttons */
final class CityClickListener implements AdapterView.OnItemClickListener {

	private final CitiesActivity activity;

	CityClickListener(final CitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> p, final View v, final int pos, final long id) {
		final Intent proceed = new Intent(activity, HomeActivity.class);
		// List positions start at 0, so tapping the first row sends setActive 1.
		proceed.putExtra("setActive", pos + 1);
		activity.startActivity(proceed);
	}

}
