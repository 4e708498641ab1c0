/*
 * Binds city rows from the city_item layout through SimpleAdapter's normal data mapping, then
 * applies the activity's shared city font to three text views in each row.
 */
package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/** Custom implementation for {@link SimpleAdapter} to set custom fonts */
final class CityAdapter extends SimpleAdapter {

	private final CitiesActivity activity;

	CityAdapter(final CitiesActivity activity, final Context context, final List<? extends Map<String, ?>> data,
			final String[] from, final int[] to) {
		super(context, data, R.layout.city_item, from, to);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Calling super first lets SimpleAdapter inflate or reuse the row and fill its data; the
		// font is set on every call, so both newly inflated and recycled rows carry it.
		final View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(R.id.city_level_name)).setTypeface(activity.cityFont);
		((TextView) v.findViewById(R.id.city_done_num)).setTypeface(activity.cityFont);
		((TextView) v.findViewById(R.id.city_static)).setTypeface(activity.cityFont);
		return v;
	}

}
