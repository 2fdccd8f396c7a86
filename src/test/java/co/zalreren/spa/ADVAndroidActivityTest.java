/*
 * Drives ADVAndroidActivity under Robolectric as the game's scripts and Android would. Each test
 * then checks either the Robolectric shadows (started intents, alarms, notifications, permissions,
 * the vibrator) or the game's messages as heard() returns them. setUp launches every test with no
 * notification type. Calling launch again replaces controller and activity, so later lifecycle
 * steps and tearDown act on the newest one. The Google account is remembered in a static field
 * that outlives any one activity, so tearDown signs out after each test. Unlocked achievements,
 * best scores and saved games are likewise held in static fields, which is why the achievement
 * check tests membership.
 */
package co.zalreren.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.ads.AdSettings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADVAndroidActivityTest {
    ActivityController<ADVAndroidActivity> controller;
    ADVAndroidActivity activity;

    /** Launches the activity as Android does from the launcher, with the given notification type. */
    ADVAndroidActivity launch(int notificationType) {
        Application app = RuntimeEnvironment.getApplication();
        // Needs the manifest to declare a launcher activity, since getLaunchIntentForPackage gives
        // null otherwise.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (notificationType != 0) {
            intent.putExtra("notificationType", notificationType);
        }
        // setup() runs create, start and resume, so the activity is in the foreground when it is
        // returned.
        controller = Robolectric.buildActivity(ADVAndroidActivity.class, intent).setup();
        return activity = controller.get();
    }

    /** What the game has heard, as the Unity stand-in logs it. */
    static List<String> heard() {
        // Drains the main looper first so that messages queued on it are logged before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every entry since the test began, so each call returns the whole history
        // and tests compare cumulative lists.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Before
    public void setUp() {
        launch(0);
    }

    @After
    public void tearDown() {
        activity._signOutPlatformService();
    }

    @Test
    public void launchKeepsNotificationTypeUntilCleared() {
        // A plain launch has no extra and reports 0; relaunching with 7 makes the new activity
        // report 7 until the type is cleared.
        assertEquals(0, activity._getLaunchedFromLocalNotificationType());
        launch(7);
        assertEquals(7, activity._getLaunchedFromLocalNotificationType());
        activity._clearLaunchedFromLocalNotificationType();
        assertEquals(0, activity._getLaunchedFromLocalNotificationType());
    }

    @Test
    public void openedFromNotificationTellsTheGameOnce() {
        launch(7);
        // Resuming again must not repeat the notification: exactly one message, with type 7, is
        // expected.
        controller.pause().resume();
        assertEquals(List.of("Main.OnReceivedLocalNotification(7)"), heard());
    }

    @Test
    public void onlyAStartAfterPauseIsFromBackground() {
        assertFalse(activity._isFromBackground());
        // The first launch leaves the flag false; a full pause, stop, restart, start and resume
        // trip sets it.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity._isFromBackground());
        activity._clearFromBackgroundFlag();
        assertFalse(activity._isFromBackground());
    }

    @Test
    public void backKeyGoesToTheGameOnly() {
        // Press and release are both dispatched, yet only one message with argument 1 is expected,
        // and the activity must not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("Main.OnBackButtonPressed(1)"), heard());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void connectivityChangesReachTheGameWhileInForeground() {
        assertTrue(activity._isInternetAvailable());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network the check turns false, and the next connectivity broadcast
        // reaches the game as 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity._isInternetAvailable());
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(List.of("Main.OnInternetAvailabilityChanged(0)"), heard());

        // After pause the same broadcast adds nothing, so the cumulative list stays at one
        // message.
        controller.pause();
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(1, heard().size());
    }

    @Test
    public void initKeepsOneTestDeviceForDebugAndClearsItForRelease() {
        activity._init(true);
        // The hash read back from the FBAdPrefs preferences must be the only registered test
        // device.
        String id = activity.getSharedPreferences("FBAdPrefs", Activity.MODE_PRIVATE).getString("deviceIdHash", null);
        assertEquals(List.of(id), new ArrayList<>(AdSettings.testDevices));
        // A fresh activity initialised again in debug mode still leaves exactly that one hash in
        // the static set.
        launch(0)._init(true);
        assertEquals(List.of(id), new ArrayList<>(AdSettings.testDevices));
        activity._init(false);
        assertTrue(AdSettings.testDevices.isEmpty());
    }

    @Test
    public void versionComesFromTheManifestAfterInit() {
        // Before _init the getters give "" and -1; afterwards they give the manifest's versionName
        // and versionCode.
        assertEquals("", activity._getBundleVersionName());
        assertEquals(-1, activity._getBundleVersionCode());
        activity._init(false);
        assertEquals("1.0", activity._getBundleVersionName());
        assertEquals(1, activity._getBundleVersionCode());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceFacts() {
        assertEquals(35, activity._getOSVersion());
        // The fr-rCA qualifier sets a French locale for Canada, which yields CA.
        assertEquals("CA", activity._getCountryCode());
        // The directory is given 100 blocks in total, 20 free and 10 available. Expecting 10 ×
        // BLOCK_SIZE shows that the size counts only the available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, activity._getStorageSize());
    }

    @Test
    public void onlyAnEnabledPackageIsInstalled() {
        installPackage("com.whatsapp", true);
        installPackage("com.twitter.android", false);
        assertTrue(activity._isAppInstalled("com.whatsapp"));
        assertFalse(activity._isAppInstalled("com.twitter.android"));
        assertFalse(activity._isAppInstalled("com.instagram.android"));
    }

    void installPackage(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The enabled flag on applicationInfo is what separates the disabled twitter package from
        // the enabled whatsapp one.
        info.applicationInfo.enabled = enabled;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void alertOkSendsOneThenZero() {
        activity._showAlert("Title", "Message");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One OK tap must give two messages, in this order: argument 1, then argument 0.
        assertEquals(List.of("Main.OnNativeAlertClicked(1)", "Main.OnNativeAlertClicked(0)"), heard());
    }

    @Test
    public void shareOpensAChooserForTheTargetAppAndReportsItsResult() {
        ShadowActivity shadow = shadowOf(activity);
        // Target 3 opens a chooser around a share intent limited to the Gmail package, with the
        // path turned into a file: URI.
        activity._shareTo(3, "Subject", "Text", "/sdcard/shot.png");
        Intent chooser = shadow.peekNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.google.android.gm", share.getPackage());
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("file:///sdcard/shot.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // receiveResult finds the chooser's request and calls onActivityResult. RESULT_OK is
        // reported as OnShareSuccess(3) and the cancel below as OnShareFailed(1), so the number
        // reported is the target passed in.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);

        activity._shareTo(1, "", "Text", "/sdcard/shot.png");
        shadow.receiveResult(shadow.peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Main.OnShareSuccess(3)", "Main.OnShareFailed(1)"), heard());
    }

    @Test
    public void shareToAnUnknownTargetStartsNothing() {
        // Cleared first so that an intent started during launch cannot pass for one from _shareTo.
        shadowOf(activity).clearNextStartedActivities();
        activity._shareTo(6, "", "Text", "/sdcard/shot.png");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void supportMailAndFileAreReportedAsTarget3() {
        ShadowActivity shadow = shadowOf(activity);
        activity._sendSupportMail("Help", "Body", "support@example.com");
        ShadowActivity.IntentForResult mail = shadow.getNextStartedActivityForResult();
        Intent mailIntent = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("mailto:", mailIntent.getDataString());
        assertEquals("support@example.com", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(3, mail.requestCode);

        activity._sendSupportFile("/sdcard/log.txt", "Log");
        ShadowActivity.IntentForResult file = shadow.getNextStartedActivityForResult();
        Intent fileIntent = file.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("file:///sdcard/log.txt", fileIntent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Only the file's result is delivered, giving OnShareSuccess(3); the mail request never
        // gets a result, so it adds no message.
        shadow.receiveResult(file.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("Main.OnShareSuccess(3)"), heard());
    }

    @Test
    public void storagePermissionIsCheckedRequestedAndReported() {
        assertFalse(activity._checkStoragePermission());
        activity._requestStoragePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A granted result reports 1; the empty grant array, which Android sends for an
        // interrupted request, reports 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals(List.of("Main.OnPermissionRequested(1)", "Main.OnPermissionRequested(0)"), heard());
        // Granting afterwards turns the check true, so it reads the current permission state
        // rather than the last callback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity._checkStoragePermission());
    }

    @Test
    public void hapticVibratesByTypeAndAppGoesToBackground() {
        // Types 0, 1 and 2 vibrate for 50, 100 and 200 ms, as read from the activity's vibrator
        // field.
        int[] millis = {50, 100, 200};
        for (int type = 0; type < 3; type++) {
            activity._haptic(type);
            assertEquals(millis[type], shadowOf(activity.vibrator).getMilliseconds());
        }
        activity._sendAppToBackground();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void restartSetsARelaunchAlarmThenExits() {
        SecurityManager previous = System.getSecurityManager();
        // System.exit would end the test JVM, so this manager turns it into a SecurityException
        // carrying the exit status. Its empty checkPermission lets everything else through,
        // including restoring the old manager. The JVM must allow a security manager to be
        // installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        long before = System.currentTimeMillis();
        try {
            activity._restartApp();
            // AssertionError is not caught below, so it fails the test if _restartApp returns.
            throw new AssertionError("_restartApp did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm must fire about 100 ms after the call: with before = 1000 and the check
        // running at 1005, the trigger must lie in 1100..1105.
        assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 100);
        assertEquals(ADVAndroidActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void interactiveSignInReportsTheChosenAccountOrZero() {
        ShadowActivity shadow = shadowOf(activity);
        // A silent sign-in with no remembered account leaves the player signed out and, as the
        // list below shows, tells the game nothing.
        activity._signInToPlatformService(true);
        assertFalse(activity._isPlatformServiceSignedIn());

        activity._signInToPlatformService(false);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Main.OnPlatformServiceSignedIn(0)"), heard());

        activity._signInToPlatformService(false);
        signIn = shadow.getNextStartedActivityForResult();
        // get(1) is used because heard() still holds the earlier 0 from the cancelled screen.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "player-1"));
        assertEquals("Main.OnPlatformServiceSignedIn(player-1)", heard().get(1));
    }

    @Test
    public void silentSignInAndSignOutFollowTheKnownAccount() {
        // The account stays remembered beyond this activity, so a new launch signs in silently and
        // reports the same ID a second time.
        signIn("player-2");
        launch(0)._signInToPlatformService(true);
        assertEquals(List.of("Main.OnPlatformServiceSignedIn(player-2)", "Main.OnPlatformServiceSignedIn(player-2)"), heard());
        assertTrue(activity._isPlatformServiceSignedIn());
        activity._signOutPlatformService();
        assertFalse(activity._isPlatformServiceSignedIn());
    }

    /**
     * Answers the sign-in screen with RESULT_OK and the account ID extra, which GoogleSignIn reads
     * to remember the account.
     */
    void signIn(String accountId) {
        activity._signInToPlatformService(false);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, accountId));
    }

    ShadowAlarmManager scheduleTwoNotifications() {
        // Entries pair by index: type 4, Spa, Open, 60 s and ID 11, then type 5, Bath, Warm, 90.5
        // s and ID 12. The leading 2 matches the array lengths.
        activity._scheduleLocalNotification(2, new int[]{4, 5}, new String[]{"Spa", "Bath"}, new String[]{"Open", "Warm"},
                new double[]{60, 90.5}, new int[]{11, 12}, "daily", "Daily", Color.RED);
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    @Test
    public void scheduledNotificationIsPostedAndItsTapReachesTheGame() {
        long before = System.currentTimeMillis();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = scheduleTwoNotifications().getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Delays are in seconds: 60 gives 60000 ms and 90.5 gives 90500 ms. The 500 ms slack
            // covers the time since before, and either window is accepted because alarm order is
            // not assumed.
            long delay = alarm.getTriggerAtMs() - before;
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertTrue(delay >= 60000 && delay < 60500 || delay >= 90500 && delay < 91000);
        }

        // Firing the first alarm is expected to post notification 11 with the first entry's title
        // and text, the red colour and the daily channel.
        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarms.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(11);
        assertEquals("Spa", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.RED, notification.color);
        assertEquals("daily", notification.getChannelId());
        assertEquals(activity.getResources().getIdentifier("notify_icon_small", "drawable", activity.getPackageName()),
                notification.getSmallIcon().getResId());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ADVAndroidActivity.class, tap).setup();
        assertEquals(List.of("Main.OnReceivedLocalNotification(4)"), heard());

        // unityClassName is static, hence the restore in finally. Even with a name that matches no
        // class, notification 12's tap must still open ADVAndroidActivity.
        NotificationReceiver.unityClassName = "co.zalreren.spa.Missing";
        try {
            shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarms.get(1));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            NotificationReceiver.unityClassName = ADVAndroidActivity.class.getName();
        }
        tap = shadowOf(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(12).contentIntent).getSavedIntent();
        assertEquals(ADVAndroidActivity.class.getName(), activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void cancelledNotificationsLeaveNoAlarm() {
        ShadowAlarmManager alarms = scheduleTwoNotifications();
        // The alarm left has request code 12, so each alarm's request code is its notification ID.
        activity._cancelLocalNotificationWithId(11);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(12, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
        activity._cancelAllNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void cloudSaveIsWrittenAndLoadedByKeyOnlyWhenSignedIn() {
        activity._loadCloudSave("slot1");
        assertTrue(heard().isEmpty());
        signIn("player-3");
        activity._writeCloudSave("slot1", "level=4", "Level 4");
        activity._loadCloudSave("slot1");
        // slot2 was never written, so it loads as empty data, while slot1 returns what was written
        // under that key.
        activity._loadCloudSave("slot2");
        assertEquals(List.of("Main.OnPlatformServiceSignedIn(player-3)", "Main.OnCloudSaveLoaded(level=4)",
                "Main.OnCloudSaveLoaded()"), heard());
    }

    @Test
    public void achievementAndLeaderboardScreensShowWhatWasPostedAndReportNoShare() {
        signIn("player-4");
        activity._unlockAchievement("first_bath");
        activity._postToLeaderboard("relax", 120);
        ShadowActivity shadow = shadowOf(activity);
        activity._showAchievement();
        ShadowActivity.IntentForResult achievements = shadow.getNextStartedActivityForResult();
        // The check uses contains rather than equality, since unlocked IDs accumulate for the
        // whole process.
        assertTrue(List.of(achievements.intent.getStringArrayExtra("unlocked")).contains("first_bath"));
        activity._showLeaderboard();
        ShadowActivity.IntentForResult leaderboards = shadow.getNextStartedActivityForResult();
        assertEquals(120, leaderboards.intent.getLongExtra("relax", 0));
        shadow.receiveResult(achievements.intent, Activity.RESULT_OK, null);
        // Results from both screens add no message, so only the sign-in is heard.
        shadow.receiveResult(leaderboards.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("Main.OnPlatformServiceSignedIn(player-4)"), heard());
    }
}
