package ua.co.zenlario.movethsbba;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The boards of a game, one Turn per settled board, the first being the starting board.
 */
public final class State {
    public final ArrayList<Turn> turns = new ArrayList<Turn>();

    /** One box: its column (0 to 6), its row (0 at the top to 8 at the floor) and its type. */
    public static final class Box implements Parcelable {
        public static final Parcelable.Creator<Box> CREATOR = new BoxCreator();
        public final int column;
        public final int row;
        public final int type;

        public Box(int column, int row, int type) {
            this.column = column;
            this.row = row;
            this.type = type;
        }

        Box(Parcel p) {
            this(p.readInt(), p.readInt(), p.readInt());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int flags) {
            p.writeInt(column);
            p.writeInt(row);
            p.writeInt(type);
        }
    }

    /** One board: its boxes, in no particular order. */
    public static final class Turn implements Parcelable {
        public static final Parcelable.Creator<Turn> CREATOR = new TurnCreator();
        public final Box[] boxes;

        public Turn(int count) {
            this.boxes = new Box[count];
        }

        Turn(Parcel p) {
            this.boxes = p.createTypedArray(Box.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int flags) {
            p.writeTypedArray(boxes, flags);
        }
    }
}
