/*
 * Runs one puzzle level. onCreate takes the set number from saved state or the launching intent,
 * parses that set's level XML into levels, wires GameView's listeners, and sets up billing and the
 * hint totals. onStart then finds levelName in levels and loads it into GameView, together with
 * the hint count stored for it in the Levels table. Hints come from one pool shared by all levels:
 * totalHints (five free plus purchased packs) minus hintsUsed, which is kept in shared
 * preferences. The hint dialog (-3) shows that pool and offers use, remove and buy. Back undoes a
 * move, or asks before exiting when the level is at its start.
 */
package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class LevelActivity extends Activity {
  // Five free hints plus the purchased hint packs.
  final void computeTotalHints() {
    // The total is rebuilt from zero on each call, so calling it again after a purchase counts
    // each pack only once.
    this.totalHints = 5;
    PurchaseDatabase db = new PurchaseDatabase(this);
    Cursor c = db.getPurchasedCursor();
    while (c.moveToNext()) {
      String id = c.getString(0);
      int quan = c.getInt(1);
      // Purchase ids are stored hashed, so each row is compared with the hash of each pack id, and
      // rows with any other id add nothing. Example: a row for two 5-packs and a row for one
      // 15-pack give 5 + 10 + 15 = 30.
      if (id.equals(db.hashId("hints.5"))) {
        this.totalHints += quan * 5;
      } else if (id.equals(db.hashId("hints.15"))) {
        this.totalHints += quan * 15;
      }
    }
    c.close();
    db.close();
  }

  /**
   * Id of the level being played, as read in onCreate from saved state or intent extras and saved
   * again in onSaveInstanceState.
   */
  String levelName;
  List<LevelInfo> levels;
  private int setNumber;
  private Typeface typeface;
  GameView gameView;
  LevelDatabaseHelper dbHelper = null;
  private Button hintButton = null;

  /**
   * Hints spent across all levels. It is loaded from the "hused" preference and incremented and
   * saved by UseHintListener.
   */
  int hintsUsed = 0;

  /**
   * Set by computeTotalHints; the hints still available are totalHints - hintsUsed.
   */
  int totalHints = 0;
  
  /**
   * This and useHintButton are assigned only when dialog -3 is first created, and onPrepareDialog
   * reuses them each time that dialog is shown.
   */
  TextView totalHintsView = null;
  
  Button useHintButton = null;
  
  /**
   * levels must already be parsed; levelIndex is the position of the level whose id is levelName.
   * A name that matches no level closes the screen.
   */
  final void startLevel() {
    LevelInfo levelInfo = null;
    int levelIndex;
    // If nothing matches, the loop ends with levelIndex equal to levels.size(), but the null check
    // below returns before that index is used.
    for (levelIndex = 0; levelIndex < levels.size(); ++levelIndex) {
      if (levels.get(levelIndex).name.equals(levelName)) {
        levelInfo = levels.get(levelIndex);
        break;
      }
    }
    if (levelInfo == null) {
      finish();
      return;
    }

    // Reads this level's stored hint count from its Levels row, keyed by Map. If no row matches,
    // hints stays 0; if several match, the last row read wins.
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cur = db.query("Levels",
        new String[]{"Hint"}, "Map = ?", new String[]{levelInfo.name},
        null, null, null);
    assert(cur.getCount() == 1);
    int hints = 0;
    while (cur.moveToNext()) {
      hints = cur.getInt(0);
    }
    cur.close();
    db.close();
        
    gameView.loadLevel(levelInfo, levelIndex, hints);
  }

  @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // While this screen is in front, the hardware volume keys adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    this.dbHelper = new LevelDatabaseHelper(super.getApplicationContext());

    setContentView(R.layout.level_layout);

    typeface = Typeface.createFromAsset(
        getAssets(), "fonts/script1tooncasualnormal.ttf");
    TextView levelTitle = (TextView) findViewById(R.id.level_name);
    levelTitle.setTypeface(typeface);
    TextView numTurns = (TextView) findViewById(R.id.num_turns);
    numTurns.setTypeface(typeface);

    gameView = (GameView) findViewById(R.id.game);
    gameView.setActivity(this);
    gameView.setLevelCompleteListener(new LevelCompleteListener(this));
    gameView.setNextLevelListener(new NextLevelListener(this));
    gameView.setDialogRequester(new DialogRequester(this));

    // Saved state is used ahead of the intent, so a recreated activity comes back to the level and
    // set it last saved.
    if (savedInstanceState != null) {
      levelName = savedInstanceState.getString("level");
      setNumber = savedInstanceState.getInt("set");
    } else {
      Bundle bundle = getIntent().getExtras();
      levelName = bundle.getString("level");
      setNumber = bundle.getInt("set");
    }

    XmlResourceParser xpp = null;
    try {
      // Set numbers outside 1..8 fall back to 1. This keeps setNumber-1 within 0..7 when it
      // indexes levelResources and setBackgrounds.
      if (setNumber <= 0 || setNumber > 8) {
        setNumber = 1;
      }
      // Set 7 switches the game view into its alternate mode before any level is loaded.
      if (setNumber == 7) {
        gameView.enableAlternateMode();
      }
      
      // Read the levels of the current set from its XML resource.
      xpp = this.getResources().getXml(LevelDatabaseHelper.levelResources[setNumber-1]);
      int eventType = xpp.getEventType();
      
      ArrayList<LevelInfo> infos = new ArrayList<LevelInfo>();
      
      ArrayList<State.Box> boxes = null;
      List<Hint> hints = null;
      
      // Attributes of the level being parsed, overwritten at each level start tag. A missing goal
      // becomes 0, a missing help resource -1, and a missing id "<missing>".
      int turns = 0;
      String name = "<invalid>";
      int help = -1;

      while (eventType != XmlPullParser.END_DOCUMENT) {
         if(eventType == XmlPullParser.START_TAG) {
           // A level start tag begins fresh box and hint lists; box and move tags that follow are
           // appended to them until the level end tag.
           if (xpp.getName().compareTo( "level" ) == 0) {
             boxes = new ArrayList<State.Box>();
             hints = new ArrayList<Hint>();
             turns = xpp.getAttributeIntValue(null, "goal", 0);
             name = xpp.getAttributeValue(null, "id");
             help = xpp.getAttributeResourceValue(null, "help", -1);
             if (name == null) {
               name = "<missing>";
             }
             
           } else if (xpp.getName().compareTo( "box" ) == 0) {
             // Any missing x, y or type attribute on a box becomes -1.
             State.Box box = new State.Box(xpp.getAttributeIntValue(null, "x", -1), xpp.getAttributeIntValue(null, "y", -1), xpp.getAttributeIntValue(null, "type", -1));
             boxes.add(box);
           } else if (xpp.getName().equals( "move" ) ) {       
             // A move tag becomes a Hint from its x and y, with up defaulting to false when
             // absent.
             Hint hint = new Hint(xpp.getAttributeIntValue(null, "x", -1), 
                                      xpp.getAttributeIntValue(null, "y", -1), 
                                      xpp.getAttributeBooleanValue(null, "up", false));
             hints.add(hint);
           }
         } else if(eventType == XmlPullParser.END_TAG) {
           if (xpp.getName().compareTo("level") == 0) {
             // At the level end tag, the collected boxes are copied into a Turn sized to fit them,
             // then bundled with goal, name, help and hints into one LevelInfo. The order of
             // levels in the file is the order of infos.
             State.Turn turn = new State.Turn(boxes.size());
             boxes.toArray(turn.boxes);

             LevelInfo info = new LevelInfo(turn, turns, name, help, hints);
             infos.add(info);
             
             boxes = null;
           }
         }
         eventType = xpp.next();
      }
      
      // levels is assigned only once the whole document has been read.
      levels = infos;
      gameView.setBackgroundResource(HomeActivity.setBackgrounds[setNumber-1]);
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    } finally {
      // The parser is closed whether or not parsing succeeded.
      if (xpp != null) {
        xpp.close();
      }
    }
    
    hintButton = (Button) findViewById(R.id.hint);
    hintButton.setOnClickListener(new ShowHintDialogListener(this));
    
    SharedPreferences prefs = getSharedPreferences(
        "SideUpPrefs", MODE_PRIVATE);
    // hintsUsed is shared by all levels and kept across launches in the SideUpPrefs file.
    hintsUsed = prefs.getInt("hused", 0);
    
    // A Handler created here is bound to the looper of the thread running onCreate and is given to
    // the purchase observer.
    Handler purchaseHandler = new Handler();
    LevelPurchaseObserver levelPurchaseObserver = new LevelPurchaseObserver(this, purchaseHandler);
    billingService = new BillingService();
    billingService.initContext(this);

    // The hint total is computed from the local purchase database before the observer is
    // registered and purchases are restored.
    computeTotalHints();
    
    BillingHelper.setService(levelPurchaseObserver);
    // When restoring cannot be started, billingAvailable is cleared. The buy buttons then show
    // error dialog -5 instead of requesting a purchase.
    if (!billingService.restorePurchases()) {
      billingAvailable = false;
    }
  }

  BillingService billingService = null;
  /**
   * Starts true and is cleared only in onCreate, when restorePurchases returns false.
   */
  boolean billingAvailable = true;

  @Override
    protected Dialog onCreateDialog(int id) {
    AlertDialog alertDialog;
    // Negative ids are the fixed dialogs. Any other id is used as an image resource id (see
    // default).
    switch (id) {
    // -5: billing-disabled error, shown by the buy listeners.
    case -5:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Android Market reports that billing is disabled. Check your Internet connection?..")
      .setTitle("Error")
          .setCancelable(false)
          .setNeutralButton(android.R.string.ok, null);
      alertDialog = builder.create();
      return alertDialog;
    // -4: asks before clearing this level's hints.
    case -4:
      AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
      builder2.setMessage("Are you sure you want to clear hints for this level?")
          .setPositiveButton("Yes", new ResetHintListener(this))
          .setNegativeButton("No", new DismissCancelListener(this));
      alertDialog = builder2.create();
      return alertDialog;
    // -3: hint dialog. Its view is built and styled once here, while its texts, button visibility
    // and listeners are filled in by onPrepareDialog each time it is shown.
    case -3:
      AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
      View dialog = getLayoutInflater().inflate(
          R.layout.hint_dialog, null);
      totalHintsView = (TextView) dialog.findViewById(R.id.total_hints);
      totalHintsView.setTypeface(typeface);
      ((TextView)dialog.findViewById(R.id.level_hints)).setTypeface(typeface);
      ((Button)dialog.findViewById(R.id.buy_button_5)).setTypeface(typeface);
      ((Button)dialog.findViewById(R.id.buy_button_15)).setTypeface(typeface);
      useHintButton = (Button)dialog.findViewById(R.id.use_button);
      useHintButton.setTypeface(typeface);
      ((Button)dialog.findViewById(R.id.hint_remove)).setTypeface(typeface);
      
      builder3.setView(dialog);
      alertDialog = builder3.create();
      return alertDialog;
    // -2: exit confirmation, shown by the back key when the level is at its start.
    case -2:
      AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
      builder4.setMessage("Exit to levels menu?")
          .setPositiveButton("Yes", new ExitConfirmListener(this))
          .setNegativeButton("No", new CancelDialogListener(this));
      alertDialog = builder4.create();
      return alertDialog;

    // -1: help text, opened from the menu.
    case -1:
      String[] messages = {
          "Drag a box to move it around",
          "You can swap boxes",
          "You can drop boxes",
          "Three or more boxes in a row disappear",
          "Your goal is to remove all boxes",
          "You have limited turns per level",
      };
      StringBuilder text = new StringBuilder();
      // Joins the messages as "- " items with a newline between them and none after the last.
      for (int i = 0; i < messages.length; ++i) {
        text.append("- " + messages[i]);
        if (i != messages.length-1) {
          text.append('\n');
        }
      }
      AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
      builder5.setMessage(text.toString())
          .setTitle("Help")
          .setCancelable(false)
          .setNeutralButton(android.R.string.ok, null);
      alertDialog = builder5.create();
      return alertDialog;

    default:
      AlertDialog.Builder builder6 = new AlertDialog.Builder(this);
      View dialog2 = getLayoutInflater().inflate(
          R.layout.help_dialog, null);
      ImageView helpView = (ImageView) dialog2.findViewById(R.id.help_dialog_view);
      // The dialog id itself is the image shown.
      helpView.setImageResource(id);
      builder6.setView(dialog2);
      alertDialog = builder6.create();
      // The OK listener needs the AlertDialog, so it is attached only after create().
      dialog2.findViewById(R.id.help_dialog_ok).setOnClickListener(new DismissClickListener(this, alertDialog));
      return alertDialog;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater ();
    inflater.inflate(R.menu.level, menu);  
    return true;
  }
  
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unbinds the market billing service on the way out.
    billingService.unbindMarketService();
  }

  @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // Back never leaves the screen directly. Mid-level it undoes one move, and at the start it
    // asks through dialog -2; returning true consumes the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (gameView.isAtStart()) {
        showDialog(-2);
      } else {
        gameView.undo();
      }
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    SharedPreferences prefs = getSharedPreferences(
        "SideUpPrefs", MODE_PRIVATE);
    switch (item.getItemId()) {
    case R.id.menu_back:
      finish();
      break;
    case R.id.menu_reset:
      gameView.reset();
      break;
    // Flips the item, swaps its icon, applies the new state to SoundManager and saves it as
    // effectsOn, the key MenuActivity reads at startup.
    case R.id.menu_effects:
      item.setChecked(!item.isChecked());
      item.setIcon(item.isChecked() ? R.drawable.context_effects_on : R.drawable.context_effects_off);
      SoundManager.getInstance().setEffectsEnabled(item.isChecked());
      {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("effectsOn", item.isChecked());
        edit.commit();
      }
      break;
    // Same toggle for music, saved as soundOn, which MenuActivity also reads at startup.
    case R.id.menu_music:
      item.setChecked(!item.isChecked());
      item.setIcon(item.isChecked() ? R.drawable.context_music_on : R.drawable.context_music_off);
      SoundManager.getInstance().setMusicEnabled(item.isChecked());
      {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("soundOn", item.isChecked());
        edit.commit();
      }
      break;
    case R.id.menu_undo:
      gameView.undo();
      break;
    case R.id.menu_help:
      showDialog(-1);
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }

  @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    if (id == -3) {
      assert(totalHintsView != null);
      assert(useHintButton != null);
      // Remaining hints = totalHints - hintsUsed. Example: 30 total and 28 used shows "You have 2
      // hints", while exactly 1 drops the plural s.
      int remainingHints = totalHints - hintsUsed;
      totalHintsView.setText(String.format(
              "You have %d hint%s", remainingHints, remainingHints == 1 ? "" : "s"));
      ((TextView)dialog.findViewById(R.id.level_hints)).setText(
          String.format("%d hint%s active", gameView.activeHints, gameView.activeHints == 1 ? "" : "s"));

      Button removeButton = (Button) dialog.findViewById(R.id.hint_remove);
      // Remove is hidden when the level has no active hints.
      removeButton.setVisibility(gameView.activeHints <= 0 ? View.GONE : View.VISIBLE);

      // Use is hidden when no hints remain in the pool or the level already has gameView.maxHints
      // active.
      useHintButton.setVisibility(
          totalHints - hintsUsed <= 0 || gameView.activeHints >= gameView.maxHints
          ? View.GONE : View.VISIBLE);
      
      // The listeners are attached again on each prepare, so each one holds the dialog it must
      // dismiss.
      dialog.findViewById(R.id.buy_button_5).setOnClickListener(
          new Buy5HintListener(this, dialog));
      dialog.findViewById(R.id.buy_button_15).setOnClickListener(
          new Buy15HintListener(this, dialog));
      useHintButton.setOnClickListener(new UseHintListener(this, dialog));
      removeButton.setOnClickListener(new DialogDismissShowListener(this, dialog));
    }

    super.onPrepareDialog(id, dialog);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The music item mirrors the music flag and the effects item the effects flag. Keep this in
    // step with onOptionsItemSelected and MenuActivity.
    MenuItem musicItem = menu.findItem(R.id.menu_music);
    if (musicItem != null) {
      if (SoundManager.getInstance().isMusicEnabled()) {
        musicItem.setChecked(true);
        musicItem.setIcon(R.drawable.context_music_on);
      } else {
        musicItem.setChecked(false);
        musicItem.setIcon(R.drawable.context_music_off);
      }
    }
    MenuItem effectsItem = menu.findItem(R.id.menu_effects);
    if (effectsItem != null) {
      if (SoundManager.getInstance().isEffectsEnabled()) {
        effectsItem.setChecked(true);
        effectsItem.setIcon(R.drawable.context_effects_on);
      } else {
        effectsItem.setChecked(false);
        effectsItem.setIcon(R.drawable.context_effects_off);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
    public void onSaveInstanceState(Bundle outState) {
    // Saves the same keys onCreate reads back, so recreation returns to this level and set.
    outState.putString("level", levelName);
    outState.putInt("set", setNumber);
    super.onSaveInstanceState(outState);
  }

  @Override
    protected void onStart() {
    super.onStart();
    // Each start acquires the shared sound manager, and onStop releases it, so the two calls stay
    // paired.
    SoundManager.init(getApplication()).acquire();
    // startLevel runs on every start, not only after onCreate, so the level is looked up and
    // loaded again each time the screen becomes visible.
    startLevel();
  }

  @Override
    protected void onStop() {
    SoundManager.getInstance().release();
    super.onStop();
  }
}
