/*
 * Rebuilds State.Box objects from a Parcel through its Parcel constructor and allocates typed
 * arrays for Android's parcel framework.
 */
package ua.co.zenlario.movethsbba;

import android.os.Parcel;
import android.os.Parcelable;

/** Factory object for {@link State.Box} */
final class BoxCreator implements Parcelable.Creator<State.Box> {

	@Override
	public final State.Box createFromParcel(Parcel p) {
		return new State.Box(p);
	}

	@Override
	public final State.Box[] newArray(int size) {
		return new State.Box[size];
	}
	
}
