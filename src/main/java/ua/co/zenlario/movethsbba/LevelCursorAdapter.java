/*
 * Fills a list of level buttons from a cursor over the Levels table. newView inflates each row
 * once and caches its button and hint lamp in a LevelViewHolder tag. bindView then reads Map,
 * State and Hint for the current row and styles the cached views. Locked levels get no click
 * handler, while unlocked ones are numbered by cursor position and call the abstract
 * onLevelClicked with their map name.
 */
package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;

public abstract class LevelCursorAdapter extends CursorAdapter {
    private final int hintColumn;
    private final int mapColumn;
    private final int stateColumn;
    private final Typeface typeface;

    abstract void onLevelClicked(String map);

    public LevelCursorAdapter(Context context, Cursor cursor, Typeface typeface) {
        super(context, cursor);
        this.typeface = typeface;
        // Column indexes are resolved once from the constructor's cursor, so any cursor used later
        // must have the same columns; a missing column gives -1.
        this.mapColumn = cursor.getColumnIndex("Map");
        this.stateColumn = cursor.getColumnIndex("State");
        this.hintColumn = cursor.getColumnIndex("Hint");
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        int state = cursor.getInt(this.stateColumn);
        int hint = cursor.getInt(this.hintColumn);
        String map = cursor.getString(this.mapColumn);
        LevelViewHolder viewHolder = (LevelViewHolder) v.getTag();
        Button button = viewHolder.button;
        // INVISIBLE keeps the lamp's space, so the button does not shift between rows with and
        // without hints.
        viewHolder.hintLamp.setVisibility(hint > 0 ? View.VISIBLE : View.INVISIBLE);
        if (state == 0) {
            button.setBackgroundResource(R.drawable.lock_button);
            button.setText("");
            // Clearing the listener matters because row views are recycled: a view last bound to
            // an unlocked level would otherwise stay clickable.
            button.setOnClickListener(null);
        } else {
            if (state == 1) {
                button.setBackgroundResource(R.drawable.level_button_red);
            } else if (state == 3) {
                button.setBackgroundResource(R.drawable.level_button);
            } else if (state == 2) {
                button.setBackgroundResource(R.drawable.level_button_yellow);
            }
            // Labels are 1-based cursor positions, so they follow query order: position 0 shows 1,
            // position 4 shows 5.
            button.setText(Integer.toString(cursor.getPosition() + 1));
            button.setOnClickListener(new LevelClickListener(this, map));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        Button button = (Button) view.findViewById(R.id.level_button);
        ImageView hintLamp = (ImageView) view.findViewById(R.id.hint_lamp);
        button.setTypeface(this.typeface);
        view.setTag(new LevelViewHolder(button, hintLamp));
        return view;
    }
}
