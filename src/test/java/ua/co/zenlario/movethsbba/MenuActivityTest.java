package ua.co.zenlario.movethsbba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("SideUpPrefs", 0);

    @Before
    public void setUp() throws Exception {
        host.Host.install(app);
        // The field is static, so null is passed as the instance and as the new value.
        field(SoundManager.class, "instance").set(null, null);
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static MediaPlayer player() throws Exception {
        // Reads the private player of the current SoundManager. It is null whenever no music is
        // held.
        return (MediaPlayer) field(SoundManager.class, "player").get(SoundManager.getInstance());
    }

    MenuActivity start() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenCitiesAndArcade() {
        MenuActivity a = start();
        a.findViewById(R.id.mainmenu_levels).performClick();
        assertEquals(CitiesActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.mainmenu_arcade).performClick();
        assertEquals(ArcadeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licenceCheckClosesItsDialog() {
        assertFalse(start().progressDialog.isShowing());
    }

    /**
     * The item's checked state, the manager's flag and the saved preference must all equal "on",
     * and the icon must match.
     */
    static void assertItem(MenuItem item, boolean on, int icon, boolean flag, boolean saved) {
        assertEquals(on, item.isChecked());
        assertEquals(icon, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals(on, flag);
        assertEquals(on, saved);
    }

    @Test
    public void menuItemsSwitchSoundAndGoBack() {
        MenuActivity a = start();
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem music = menu.findItem(R.id.menu_menu_music);
        MenuItem effects = menu.findItem(R.id.menu_menu_effects);
        assertTrue(music.isChecked() && effects.isChecked());
        a.onOptionsItemSelected(music);
        assertItem(music, false, R.drawable.context_music_off,
                SoundManager.getInstance().isMusicEnabled(), prefs.getBoolean("soundOn", true));
        a.onOptionsItemSelected(effects);
        assertItem(effects, false, R.drawable.context_effects_off,
                SoundManager.getInstance().isEffectsEnabled(), prefs.getBoolean("effectsOn", true));
        a.onOptionsItemSelected(music);
        assertItem(music, true, R.drawable.context_music_on,
                SoundManager.getInstance().isMusicEnabled(), prefs.getBoolean("soundOn", false));
        a.onOptionsItemSelected(menu.findItem(R.id.menu_menu_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void userIdIsStoredOnceAndKept() {
        start();
        // The first start writes userId, and a second start must leave it unchanged.
        String id = prefs.getString("userId", null);
        assertNotNull(id);
        start();
        assertEquals(id, prefs.getString("userId", null));
    }

    @Test
    public void savedSoundSettingsAreApplied() {
        prefs.edit().putBoolean("soundOn", false).putBoolean("effectsOn", true).commit();
        // soundOn false and effectsOn true, saved before the screen starts, must reach
        // SoundManager when it starts.
        start();
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertTrue(SoundManager.getInstance().isEffectsEnabled());
    }

    @Test
    public void ambientMusicPlaysWhileHeldAndStopsWhenSwitchedOff() throws Exception {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        SoundManager sound = SoundManager.getInstance();
        // After setup the music plays in a loop. While acquire() holds it, stopping the screen
        // leaves it playing, and release() then frees the player.
        assertTrue(player().isPlaying() && player().isLooping());
        sound.acquire();
        menu.stop();
        assertTrue(player().isPlaying());
        sound.release();
        assertNull(player());
        menu.start();
        assertTrue(player().isPlaying());
        // Switching music off frees the player even while the screen is started.
        sound.setMusicEnabled(false);
        assertNull(player());
    }
}
