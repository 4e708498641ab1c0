package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for managed dialogs: Robolectric's own Activity.showDialog prepares a dialog
 * once, before the dialog is created, and never again; Android creates it, then prepares it before
 * every show. This runs Android's own showDialog instead.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(AndroidActivity.class, activity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface AndroidActivity {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
