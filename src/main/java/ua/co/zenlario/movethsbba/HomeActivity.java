/*
 * Shows the levels of one of eight level packs in a grid, read from the Levels table filtered by
 * Pack and ordered by _id. Pack changes go through setLevelSet, which updates the title,
 * background and arrow visibility and can re-query the table. The options menu toggles music and
 * effects in SoundManager and stores each choice in the "SideUpPrefs" preferences. The menu checks
 * are refreshed from SoundManager each time it opens, and SoundManager is acquired in onStart and
 * released in onStop.
 */
package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

public class HomeActivity extends Activity {
    
    private LevelDatabaseHelper dbHelper;
    private GridView levelGrid;
    private LevelCursorAdapter levelAdapter;
    private Button leftButton;
    private Button rightButton;
    private TextView setNameView;
    /**
     * One-based pack number, used for the query and, minus one, to index setNames and
     * setBackgrounds.
     */
    int currentSet = 1;
    
    private void reloadLevels() {
        // Re-runs the pack query, hands the new cursor to the adapter with changeCursor, then
        // closes the database handle.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("Levels", null, 
                "Pack = ?", 
                new String[] { Integer.toString(this.currentSet) }, null, null, "_id");
        levelAdapter.changeCursor(cursor);
        levelGrid.invalidateViews();
        db.close();
    }
    
    final void setLevelSet(int newSet, boolean reloadSet) {
        // A pack of 0 is logged and replaced by 1; other values outside 1 to 8 keep the old title
        // and background and only log an error. The left arrow is hidden at pack 1 and the right
        // at pack 8. With reloadSet false no query runs, which onCreate relies on because the
        // adapter does not exist yet.
        assert (HomeActivity.setBackgrounds.length == 8);
        if (newSet == 0) {
            Log.w(this.getClass().getName(), "reloadSet is not allowed for 0");
            newSet = 1;
        }

        currentSet = newSet;
        View v = findViewById(R.id.home_back);
        if (currentSet > 0 && currentSet <= 8) {
            setNameView.setText(setNames[currentSet - 1]);
            v.setBackgroundResource(setBackgrounds[currentSet - 1]);            
        }
        else {
            Log.e(this.getClass().getName(), "Unknown set");
        }

        leftButton.setVisibility(currentSet == 1 ? View.INVISIBLE : View.VISIBLE);
        rightButton.setVisibility(currentSet == 8 ? View.INVISIBLE : View.VISIBLE);
        if(reloadSet) {
            reloadLevels();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.home_layout);
        
        leftButton = (Button) findViewById(R.id.left_button);
        leftButton.setOnClickListener(new PreviousSetListener(this));

        rightButton = (Button) findViewById(R.id.right_button);
        rightButton.setOnClickListener(new NextSetListener(this));

        final Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/script1tooncasualnormal.ttf");
        
        final TextView pickLevel = (TextView) this.findViewById(R.id.pick_level);
        pickLevel.setTypeface(font);
        
        setNameView = (TextView) this.findViewById(R.id.set_name);
        setNameView.setTypeface(font);
        
        // The pack comes from the saved state after recreation, otherwise from the starting
        // intent's extras under "setActive"; a missing key reads as 0, which setLevelSet turns
        // into 1.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        setLevelSet(bundle.getInt("setActive"), false);
        
        dbHelper = new LevelDatabaseHelper(this);
        levelGrid = (GridView) findViewById(R.id.levels);

        // The adapter is built around this first cursor; later packs swap theirs in through
        // reloadLevels.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("Levels", null, 
                "Pack = ?", 
                new String[] { Integer.toString(currentSet) }, null, null, "_id");
        levelAdapter = new LevelListAdapter(this, this, cursor, font);
        levelGrid.setAdapter(levelAdapter);
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each toggle flips the item's check and icon, applies it to SoundManager and commits it
        // to preferences, so the stored value matches the new check state.
        SharedPreferences prefs = getSharedPreferences("SideUpPrefs", MODE_PRIVATE);
        boolean b;

        switch (item.getItemId()) {
            case R.id.home_menu_music:
                b = !item.isChecked();
                item.setChecked(b);
                item.setIcon(b ? R.drawable.context_music_on : 
                    R.drawable.context_music_off);
                SoundManager.getInstance().setMusicEnabled(b);
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("soundOn", item.isChecked());
                    editor.commit();
                }
                break;
            case R.id.home_menu_effects:
                b = !item.isChecked();
                item.setChecked(b);
                item.setIcon(b ? R.drawable.context_effects_on : 
                    R.drawable.context_effects_off);
                SoundManager.getInstance().setEffectsEnabled(b);
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("effectsOn", item.isChecked());
                    editor.commit();
                }
                break;
            case R.id.home_menu_quit:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so checks and icons follow SoundManager even when it was
        // changed elsewhere.
        MenuItem musicItem = menu.findItem(R.id.home_menu_music);
        if (musicItem != null) {
            if (SoundManager.getInstance().isMusicEnabled()) {
                musicItem.setChecked(true);
                musicItem.setIcon(R.drawable.context_music_on);
            }
            else {
                musicItem.setChecked(false);
                musicItem.setIcon(R.drawable.context_music_off);                
            }
        }
        MenuItem effectsItem = menu.findItem(R.id.home_menu_effects);
        if (effectsItem != null) {
            if (SoundManager.getInstance().isEffectsEnabled()) {
                effectsItem.setChecked(true);
                effectsItem.setIcon(R.drawable.context_effects_on);
            }
            else {
                effectsItem.setChecked(false);
                effectsItem.setIcon(R.drawable.context_effects_off);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Re-queries on return from a stopped state so the grid shows any database changes made
        // meanwhile.
        reloadLevels();
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key onCreate reads.
        outState.putInt("setActive", currentSet);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init is given the application; this acquire is paired with the release in onStop.
        SoundManager.init(getApplication()).acquire();
    }
    
    @Override
    protected void onStop() {
        SoundManager.getInstance().release();
        super.onStop();
    }

    /**
     * Indexed by pack number minus one; both arrays must hold eight entries, which the static
     * block asserts.
     */
    public static final String[] setNames = { "Boston", "Osaka", "Hamburg", 
        "Rotterdam", "London", "Shanghai", "North Pole", "Paris" };
    public static final int[] setBackgrounds = { R.drawable.bg1, R.drawable.bg2,
        R.drawable.bg3, R.drawable.rotterdam, R.drawable.london, R.drawable.shanghai, 
        R.drawable.northpole, R.drawable.paris };
    static {
        assert(HomeActivity.setNames.length == 8);
        assert(HomeActivity.setBackgrounds.length == 8);
    }
    
}
