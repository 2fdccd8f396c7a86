/*
 * Runs a typical start-up sequence once and prints what each call returns, followed by every
 * message the game received. It asserts nothing, so its output serves as a readable trace.
 * _init(true) comes before the getters because, as the activity tests show, the version name and
 * code read "" and -1 until it runs. The main looper is idled before the log is read so that
 * queued messages are included.
 */
package co.zalreren.spa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's part at start-up: launches the game's activity and makes the calls its scripts make. */
@RunWith(RobolectricTestRunner.class)
public class UnityStartExample {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ADVAndroidActivity activity = Robolectric.buildActivity(ADVAndroidActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        activity._init(true);
        System.out.println("_getBundleVersionName() = " + activity._getBundleVersionName());
        System.out.println("_getBundleVersionCode() = " + activity._getBundleVersionCode());
        System.out.println("_getOSVersion() = " + activity._getOSVersion());
        System.out.println("_getCountryCode() = " + activity._getCountryCode());
        System.out.println("_isInternetAvailable() = " + activity._isInternetAvailable());
        System.out.println("_getLaunchedFromLocalNotificationType() = " + activity._getLaunchedFromLocalNotificationType());
        activity._showAlert("Welcome", "Tap OK to play");
        // Tapping OK lets the alert's messages reach the log printed below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A silent sign-in, which, as the activity tests show, fails when no account is
        // remembered.
        activity._signInToPlatformService(true);
        System.out.println("_isPlatformServiceSignedIn() = " + activity._isPlatformServiceSignedIn());

        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("the game heard " + item.msg);
        }
    }
}
