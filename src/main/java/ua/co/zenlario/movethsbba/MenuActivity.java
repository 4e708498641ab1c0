package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;

import java.util.UUID;

public class MenuActivity extends Activity {
  /**
   * Holds the indeterminate "Checking license..." dialog opened in onCreate. It is
   * package-visible, so other classes in this package can reach it.
   */
  ProgressDialog progressDialog;

  private LicenseChecker licenseChecker;
  // Salt for the license obfuscator.
  private static final byte[] salt = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    Toast.makeText(this, "apkmania.com", Toast.LENGTH_LONG).show();
    super.onCreate(savedInstanceState);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.menu_layout);

    SharedPreferences prefs = getSharedPreferences("SideUpPrefs", MODE_PRIVATE);

    // A new random UUID is generated on every call, but it is stored only when no userId exists
    // yet. The first value saved therefore stays the id on later launches.
    String userId = prefs.getString("userId", UUID.randomUUID().toString());
    Log.i(getClass().getName(), "Starting session for user "+userId);
    if (!prefs.contains("userId")) {
      SharedPreferences.Editor ed = prefs.edit();
      ed.putString("userId", userId);
      ed.commit();
    }
    
    boolean music = prefs.getBoolean("soundOn", true);
    // When effects were never saved, they default to the saved music setting.
    boolean effects = prefs.getBoolean("effectsOn", music);
    // The saved flags are pushed into the manager before either screen plays sound; later handlers
    // reach the same manager through getInstance().
    SoundManager manager = SoundManager.init(getApplication());
    manager.setMusicEnabled(music);
    manager.setEffectsEnabled(effects);

    Typeface typeface = Typeface.createFromAsset(
        getAssets(), "fonts/script1tooncasualnormal.ttf");
    
    Button cities = (Button) findViewById(R.id.mainmenu_levels);
    cities.setTypeface(typeface);
    
    Button arcade = (Button) findViewById(R.id.mainmenu_arcade);
    arcade.setTypeface(typeface);
    
    cities.setOnClickListener(new OpenCitiesListener(this));
    arcade.setOnClickListener(new OpenArcadeListener(this));

    LicenseCallback licenseCheckerCallback = new LicenseCallback(this, (byte) 0);
    progressDialog = ProgressDialog.show(this, "", 
        "Checking license...", true);

    licenseChecker = new LicenseChecker(this,
      new ServerManagedPolicy(this, new AESObfuscator( salt, getPackageName(), userId )),
      KeyDecoder.decode("MIICIlBNCjaqkaiA9w0CBQFGBBODBQ8BMIICDjKDBQFBjxjUhdihq6VfFcLNSv6pXuk6EhVJZE8PKpZdCL/96ayGoF/DpSN6keALD1mdQF+D1qiTrfJijS5UD1Usxj9GmeQNBBajIlGIMdAPn3m2FC3Cq/G91zEeyrJNoi5oKI/kVsASKYl2nALTTLd8v0W31+C0Y4DCrYI5vIpHPu5k1LtX45lFajUr7FE0iwiua3HeWU6vAsEiCNYzSLC3forctBGjRzTQH+ChC0e7OONUBEXuztrfqOdcw1R6bd6VPiy8z70FXBklly1HWEaVVLcxIJfOUhV8iDJcsNNLI3/lA+MF2RWDUW5qtBCmcGazvCrHUNxWmXT1KH/bhr+/VFsiwQIEBQBC"));
       // The license check runs asynchronously and reports its result to licenseCheckerCallback.
       licenseChecker.checkAccess( licenseCheckerCallback );
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater ();
    inflater.inflate(R.menu.menu, menu);    
    return true;
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Lets the license checker release its service connection when the menu is destroyed.
    licenseChecker.onDestroy();
  }

  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    SharedPreferences prefs = getSharedPreferences(
        "SideUpPrefs", MODE_PRIVATE);
    switch (item.getItemId()) {
    case R.id.menu_menu_back:
      finish();
      break;
    // Flips the item, swaps its icon, applies the state to SoundManager and saves effectsOn, the
    // key read in onCreate.
    case R.id.menu_menu_effects:
      item.setChecked(!item.isChecked());
      item.setIcon(item.isChecked() ? R.drawable.context_effects_on : R.drawable.context_effects_off);
      SoundManager.getInstance().setEffectsEnabled(item.isChecked());
      {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("effectsOn", item.isChecked());
        edit.commit();
      }
      break;
    // Same toggle for music, saved as soundOn, which onCreate also uses as the default for
    // effects.
    case R.id.menu_menu_music:
      item.setChecked(!item.isChecked());
      item.setIcon(item.isChecked() ? R.drawable.context_music_on : R.drawable.context_music_off);
      SoundManager.getInstance().setMusicEnabled(item.isChecked());
      {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("soundOn", item.isChecked());
        edit.commit();
      }
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The music item mirrors the music flag and the effects item the effects flag, as in
    // LevelActivity.
    MenuItem musicItem = menu.findItem(R.id.menu_menu_music);
    if (musicItem != null) {
      if (SoundManager.getInstance().isMusicEnabled()) {
        musicItem.setChecked(true);
        musicItem.setIcon(R.drawable.context_music_on);
      } else {
        musicItem.setChecked(false);
        musicItem.setIcon(R.drawable.context_music_off);
      }
    }
    MenuItem effectsItem = menu.findItem(R.id.menu_menu_effects);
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
    protected void onStart() {
    super.onStart();
    // Acquires the shared sound manager on each start; onStop releases it.
    SoundManager.init(getApplication()).acquire();
  }

  @Override
    protected void onStop() {
    SoundManager.getInstance().release();
    super.onStop();
  }
}
