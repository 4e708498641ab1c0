/*
 * Recreates State.Turn objects from a Parcel through its Parcel constructor and allocates typed
 * arrays for Android's parcel framework.
 */
package ua.co.zenlario.movethsbba;

import android.os.Parcel;
import android.os.Parcelable;

/** Factory object for {@link State.Turn} */
final class TurnCreator implements Parcelable.Creator<State.Turn> {

	@Override
	public final State.Turn createFromParcel(Parcel p) {
		return new State.Turn(p);
	}

	@Override
	public final State.Turn[] newArray(int size) {
		return new State.Turn[size];
	}
	
}
