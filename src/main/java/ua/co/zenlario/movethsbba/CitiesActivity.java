/*
 * Shows a list of eight city level packs, each row with a name, a count of levels played, a medal
 * letter and a background. cityData holds one string map per row, keyed by mapKeys and bound to
 * viewIds through CityAdapter and CityViewBinder. loadLevelProgress refills these maps from
 * per-pack counts in the Levels table. On first launch, a LevelLoader thread restores progress,
 * and restoring keeps onResume from reading the table meanwhile. The options menu toggles music
 * and effects, resets levels on a background DatabaseInitTask, or quits.
 */
package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CitiesActivity extends Activity {
    /**
     * Keys and view ids pair by position: 0 is the name, 1 the played count, 2 the medal and 3 the
     * background.
     */
    private final String[] mapKeys = { "name", "done", "medal", "bg" };
    private final int[] viewIds = { R.id.city_level_name, R.id.city_done_num, R.id.city_medal, R.id.city_background };
    /**
     * Indexed by row, in the same order as HomeActivity.setNames.
     */
    private final int[] backgroundIds = { R.drawable.set_boston, R.drawable.set_osaka,
        R.drawable.set_hamburg, R.drawable.set_rotterdam, R.drawable.set_london,
        R.drawable.set_shanghai, R.drawable.set_northpole, R.drawable.set_paris };

    {
        // Runs for each instance. Assertions are checked only when enabled, so these do not guard
        // normal runs.
        assert mapKeys.length == viewIds.length;
        assert backgroundIds.length == 8;
    }
   
    private final List<Map<String, String>> cityData = new ArrayList<Map<String, String>>(8);
    Typeface cityFont = null;
    LevelDatabaseHelper dbHelper = null;
    /**
     * Set in onCreate before the restore thread starts and cleared by refreshLevels. While it is
     * true, onResume does not call loadLevelProgress.
     */
    boolean restoring = false;

    private BaseAdapter adapter = null;
    protected final void loadLevelProgress(final boolean showTooltip) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Groups by Pack in ascending order. Column 0 counts levels in State 3, column 1 counts
        // levels in State 2, and column 2 is the pack number.
        final Cursor progress = db.query("Levels", new String[]{ "SUM(CASE State WHEN 3 THEN 1 END)", "SUM(CASE State WHEN 2 THEN 1 END)", "Pack" }, null, null, "Pack", null, "Pack");
        assert progress.getCount() == 8;
        int idx = 0;
        boolean anyProgress = false;
        
        while (progress.moveToNext()) {
            // Rows are matched to cityData by position, not by pack value, so the idx-th smallest
            // Pack fills row idx. More than eight groups would make cityData.get throw.
            final Map<String, String> city = cityData.get(idx);
            final int nCompleted = progress.getInt(0),
                      nStarted = progress.getInt(1),
                      pack = progress.getInt(2);
            city.put(mapKeys[0], HomeActivity.setNames[idx++]);
            // Pads to width two, so 5 becomes " 5" and 24 stays "24".
            city.put(mapKeys[1], String.format(Locale.US, "%2d", nCompleted + nStarted));
            // 24 levels in State 3 gives "G", or "K" for pack 7. Otherwise, 24 levels across
            // States 2 and 3 gives "S", or "C" for pack 7; for example, 20 completed plus 4
            // started gives "S". Anything else leaves the medal empty.
            if (nCompleted == 24)
            	city.put(mapKeys[2], pack == 7 ? "K" : "G");
            else
            if (nCompleted + nStarted == 24)
            	city.put(mapKeys[2], pack == 7 ? "C" : "S");
            else
            	city.put(mapKeys[2], "");
            if ((nCompleted + nStarted > 0) && !anyProgress) anyProgress = true;
        }
        progress.close();
        db.close();
        // Called after the maps are rewritten in place, so the list redraws with the new values.
        adapter.notifyDataSetChanged();
        // onResume passes false, so dialog 1 appears only when another caller asks and no pack has
        // any progress.
        if (!anyProgress && showTooltip) {
            showDialog(1);
        }
    }
    
    /**
     * Ends the restore, so onResume reads the progress again.
     */
    final void refreshLevels() {
        restoring = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.city_layout);
        ListView cityList = (ListView)findViewById(R.id.city_list);
        // A transparent cache hint lets row backgrounds show while the list scrolls.
        cityList.setCacheColorHint(Color.TRANSPARENT);
        
        Map<String, String> city;
        for (int i = 0; i < 8; i++) {
        	city = new HashMap<String, String>();
            cityData.add(city);
            city.put(mapKeys[0], HomeActivity.setNames[i]);
            city.put(mapKeys[1], "00");
            city.put(mapKeys[2], "");
            // Stored as text because every map value is a String.
            city.put(mapKeys[3], Integer.toString(backgroundIds[i]));
        }
        
        cityFont = Typeface.createFromAsset(getAssets(), "fonts/script1tooncasualnormal.ttf");
        
        SimpleAdapter cityAdapter = new CityAdapter(this, this, cityData, 
        		mapKeys, viewIds);
       
        cityAdapter.setViewBinder(new CityViewBinder(this));
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new CityClickListener(this));
        adapter = cityAdapter;
        dbHelper = new LevelDatabaseHelper(this);

        SharedPreferences prefs = getSharedPreferences("SideUpPrefs", MODE_PRIVATE);
        // The restore runs only until "levelsRecovered" is true in SideUpPrefs. restoring is set
        // before the thread starts, so the onResume that follows onCreate skips loading.
        if (!prefs.getBoolean("levelsRecovered", false)) {
            ProgressDialog pdialog = ProgressDialog.show(this, "", "Restoring progress...", true);
            restoring = true;
            (new Thread(new LevelLoader(this, new RecoveryHandler(this, pdialog, prefs)))).start();
        }

    }
    
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {

            case 1:    // --- tutorial dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled. OK has no listener, so it only dismisses.
                builder.setMessage("Start in Boston to understand the game rules!").setTitle("Tutorial").setCancelable(false).setNeutralButton(android.R.string.ok, null);
                return builder.create();
            default:
                return super.onCreateDialog(dialogId);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cities, menu);
        return true; 
    }
   
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The pairing must match onOptionsItemSelected: music uses isMusicEnabled/"soundOn", and
        // effects uses isEffectsEnabled/"effectsOn".
        MenuItem music = menu.findItem(R.id.city_menu_music);
        if (music != null) {
            if (SoundManager.getInstance().isMusicEnabled()) {
            	music.setChecked(true);
            	music.setIcon(R.drawable.context_music_on);
            } else {
            	music.setChecked(false);
            	music.setIcon(R.drawable.context_music_off);
            }
        }
        MenuItem effects = menu.findItem(R.id.city_menu_effects);
        if (effects != null) {
            if (SoundManager.getInstance().isEffectsEnabled()) {
            	effects.setChecked(true);
            	effects.setIcon(R.drawable.context_effects_on);
            } else {
            	effects.setChecked(false);
            	effects.setIcon(R.drawable.context_effects_off);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        SharedPreferences prefs = getSharedPreferences("SideUpPrefs", MODE_PRIVATE);
        switch (item.getItemId()) {
            case R.id.city_menu_music:
                // The flipped checked state decides the icon, the SoundManager setting and the
                // stored preference. commit writes the preference synchronously.
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.context_music_on : R.drawable.context_music_off);
                SoundManager.getInstance().setMusicEnabled(item.isChecked());
                SharedPreferences.Editor musicEditor = prefs.edit();
                musicEditor.putBoolean("soundOn", item.isChecked());
                musicEditor.commit();
                success = true;
                break;
 
            case R.id.city_menu_effects:
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.context_effects_on : R.drawable.context_effects_off);
                SoundManager.getInstance().setEffectsEnabled(item.isChecked());
                SharedPreferences.Editor effectsEditor = prefs.edit();
                effectsEditor.putBoolean("effectsOn", item.isChecked());
                effectsEditor.commit();
                success = true;
                break;

            case R.id.city_menu_reset:
                // The reset runs on its own thread, and DismissHandler receives the dialog so it
                // can close it.
                ProgressDialog progress = ProgressDialog.show(this, "", "Resetting levels...", true);
                (new Thread(new DatabaseInitTask(this, new DismissHandler(this, progress)))).start();
                success = true;
                break;

            case R.id.city_menu_quit:
                finish();
                success = true;
                break;
        }
        
        // Items not handled here go to the superclass.
        return success ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Reloads progress on every resume unless a restore is still running.
     */
    @Override
    protected void onResume() {
        if (!restoring) {
            loadLevelProgress(false);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init must run before any getInstance() call, and acquire is paired with release in
        // onStop.
        SoundManager.init(getApplication()).acquire();
    }

    /**
     * Releases the SoundManager hold taken in onStart.
     */
    @Override
    protected void onStop() {
        SoundManager.getInstance().release();
        super.onStop();
    }
}
