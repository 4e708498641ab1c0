/*
 * Custom SimpleAdapter binding for two views of a city row: a medal image chosen from a one-letter
 * code, and a background whose resource id arrives as text; other views keep the default binding.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/** {@link SimpleAdapter.ViewBinder} that sets city medals and backgrounds */
final class CityViewBinder implements SimpleAdapter.ViewBinder {

	private final CitiesActivity activity;

	CityViewBinder(final CitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(final View view, final Object data, final String textRepresentation) {
		if (view.getId() == R.id.city_medal) {
			// Any code other than G, S, K or C clears the image to transparent.
			if (data.equals("G")) {
				((ImageView) view).setImageResource(R.drawable.cup_gold);
			} else if (data.equals("S")) {
				((ImageView) view).setImageResource(R.drawable.cup_silver);
			} else if (data.equals("K")) {
				((ImageView) view).setImageResource(R.drawable.cake);
			} else if (data.equals("C")) {
				((ImageView) view).setImageResource(R.drawable.candy);
			} else  {
				((ImageView) view).setImageResource(android.R.color.transparent);
			}
			return true;
		} else if (view.getId() == R.id.city_background) {
			// The bound text must be a decimal resource id; a non-numeric string throws
			// NumberFormatException.
			view.setBackgroundResource(Integer.parseInt(textRepresentation));
			return true;
		} else {
			// Returning false lets SimpleAdapter apply its default binding to this view.
			return false;
		}
	}

}
