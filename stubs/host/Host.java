package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import market.MarketBilling;
import market.MarketLicensing;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part for the app under Robolectric, as a device would: the media files are
 * known, and the Market's services are bound to their stand-ins.
 */
public final class Host {
    private Host() {
    }

    public static void install(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(MarketLicensing.INTENT,
                new ComponentName("com.android.vending", "LicensingService"), new MarketLicensing(app));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(MarketBilling.INTENT,
                new ComponentName("com.android.vending", "MarketBillingService"), new MarketBilling(app));
    }
}
