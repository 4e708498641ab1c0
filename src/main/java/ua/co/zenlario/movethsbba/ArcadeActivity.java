/*
 * Hosts the arcade screen: onCreate wires the score views, stored high score and done button to an
 * ArcadeView, and onStart acquires the shared SoundManager and deals a fresh board through
 * resetGame, with onStop releasing it. resetGame builds a State whose single initial turn holds
 * six random boxes stacked from the bottom of a 7-column, 9-row board. The options menu toggles
 * music and effects, persisting each under SideUpPrefs, restarts, closes or shows help, and
 * onPrepareOptionsMenu resyncs the toggles from SoundManager.
 */
package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ArcadeActivity extends Activity
{
    private ArcadeView gameView;
    int highScore;
    /**
     * Hidden by resetGame at the start of every game; its clicks go to ArcadeStartListener.
     */
    View doneButton;
    TextView scoreView;
    TextView highScoreView;
    private Typeface typeface = null;

    /**
     * Hides the done button and starts a new game with six random boxes.
     */
    protected final void resetGame() {
        doneButton.setVisibility(View.INVISIBLE);

        final State state = new State();
        final ArrayList<State.Turn> turns = state.turns;

        // One turn holding exactly six boxes; columnsHeight counts boxes already stacked per
        // column so each new box lands on top of earlier ones.
        final State.Turn initialPlacements = new State.Turn(6);
        final int[] columnsHeight = new int[7];
        final Random random = new Random();
        for(int i = 0; i < 6; ++i) {
            int column = random.nextInt(7);
            // A column already holding nine boxes is full, so the pick is retried without
            // consuming an index.
            if(columnsHeight[column] == 9) {
                --i;
                continue;
            }

            int type = random.nextInt(3);
            // Rows count downward, so the first box in a column goes to row 8 and the next to row
            // 7; e.g. picking column 2 twice yields rows 8 then 7. Types are drawn from 0 to 2.
            initialPlacements.boxes[i] = new State.Box(column,
                                                   9
                                                           - columnsHeight[column] - 1,
                                                   type);
            ++columnsHeight[column];
        }

        turns.add(initialPlacements);
        // ArcadeView.restoreState sets needsRefill before applying the state, so the first saved
        // turn adds no boxes on top of this layout.
        gameView.restoreState(state);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arcade_layout);

        typeface = Typeface.createFromAsset(getAssets(), 
        		"fonts/script1tooncasualnormal.ttf");

        scoreView = (TextView)findViewById(R.id.arcade_score);
        scoreView.setTypeface(typeface);

        highScoreView = (TextView)findViewById(R.id.arcade_high_score);
        highScoreView.setTypeface(typeface);

        final SharedPreferences settings = getSharedPreferences(
                "SideUpPrefs", 
                Context.MODE_PRIVATE);
        // %05d zero-pads to five digits, so a stored 120 shows as 00120; with nothing stored the
        // value is 0.
        highScore = settings.getInt("score", 0);
        highScoreView.setText(String.format(Locale.US, "%05d", highScore));

        doneButton = findViewById(R.id.arcade_done);
        doneButton.setOnClickListener(new ArcadeStartListener(this));

        gameView = (ArcadeView) findViewById(R.id.arcade);
        gameView.setGameOverListener(new ArcadeVisibilityListener(this));
        gameView.setScoreListener(new ScoreUpdater(this));
        // Score popups from ArcadeView stay off until this call supplies their view.
        gameView.initScorePopup(this);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) {
		// Id 1 is the help dialog requested from the menu; each line gets a dash prefix and lines
		// are joined by newlines with none after the last.
		case 1:
			final String[] lessonLines = {
					"Drag a box to move it around",
					"You can swap boxes",
					"You can drop boxes",
					"Three or more boxes in a row disappear",
					"Your goal is to get the most points",
					"Removing more than three boxes in one turn gives bonuses!",
					"You lose if new box can't fall down because it's blocked" };
			StringBuilder b = new StringBuilder();
			for(int i = 0; i < lessonLines.length; i++) {
				b.append("- ");
				b.append(lessonLines[i]);
				if(i != lessonLines.length - 1) {
					b.append('\n');
				}
			}

			builder.setMessage(b.toString()).
			setTitle("Help").
			setCancelable(false).
			setNeutralButton(android.R.string.ok, null);
			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.arcade, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		SoundManager soundManager;
		SharedPreferences.Editor soundSettings;
		final SharedPreferences settings = getSharedPreferences(
				"SideUpPrefs", 
				Context.MODE_PRIVATE);

		switch(item.getItemId()) {
		case R.id.arcade_menu_music:
			
			// The checked flag is flipped first, and the icon, SoundManager and stored soundOn
			// preference all follow the new state.
			item.setChecked(!item.isChecked());
			item.setIcon(item.isChecked()
					? R.drawable.context_music_on
					: R.drawable.context_music_off);

			soundManager = SoundManager.getInstance();

			soundManager.setMusicEnabled(item.isChecked());
			soundSettings = settings.edit();
			soundSettings.putBoolean("soundOn", item.isChecked());
			soundSettings.commit();

			handled = true;
			break;
			
		case R.id.arcade_menu_effects:

			item.setChecked(!item.isChecked());
			item.setIcon(item.isChecked()
					? R.drawable.context_effects_on
					: R.drawable.context_effects_off);

			soundManager = SoundManager.getInstance();

			soundManager.setEffectsEnabled(item.isChecked());
			soundSettings = settings.edit();
			soundSettings.putBoolean("effectsOn", item.isChecked());
			soundSettings.commit();

			handled = true;
			break;
			
		case R.id.arcade_menu_reset:

			resetGame();

			handled = true;
			break;

		case R.id.arcade_menu_back:

			finish();
			handled = true;
			break;

		case R.id.arcade_menu_help:

			// Id 1 selects the help case in onCreateDialog.
			showDialog(1);

			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks are reset from SoundManager, not from preferences, each time the menu is about to
		// show, so they match the live sound state.
		MenuItem soundItem = menu.findItem(R.id.arcade_menu_music);
		if(soundItem != null) {
			final SoundManager sound = SoundManager.getInstance();
			if(sound.isMusicEnabled()) {
				soundItem.setChecked(true);
				soundItem.setIcon(R.drawable.context_music_on);
			} else {
				soundItem.setChecked(false);
				soundItem.setIcon(R.drawable.context_music_off);
			}
		}

		MenuItem musicItem = menu.findItem(R.id.arcade_menu_effects);
		if(musicItem != null) {
			final SoundManager sound = SoundManager.getInstance();
			if(sound.isEffectsEnabled()) {
				musicItem.setChecked(true);
				musicItem.setIcon(R.drawable.context_effects_on);
			} else {
				musicItem.setChecked(false);
				musicItem.setIcon(R.drawable.context_effects_off);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// SoundManager is initialised with the application context and acquired on every start,
		// pairing with the release in onStop.
		SoundManager.init(getApplication()).acquire();
		super.onStart();

		// Every start, including a return from the background, deals a new board, so an
		// interrupted game is not resumed.
		resetGame();
	}

	@Override
	protected void onStop() {
		SoundManager.getInstance().release();
		super.onStop();
	}
}
