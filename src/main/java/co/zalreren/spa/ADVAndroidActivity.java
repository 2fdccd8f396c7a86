/*
 * Bridges a Unity game to Android: Unity calls the underscore-prefixed methods on this activity,
 * and answers that arrive later go back through UnityPlayer.UnitySendMessage to the "Main" object.
 * Lifecycle callbacks keep the foreground flags and the launch notification type, which Unity
 * reads and then clears. Sign-in, achievements, leaderboards and cloud saves go through Google
 * Play Games using the last signed-in account. Share, mail and sign-in screens are started through
 * safedkStartActivityForResult, and onActivityResult sorts their results by request code. Local
 * notifications are handed to NotificationReceiver with the static context, which exists only once
 * onCreate has run.
 */
package co.zalreren.spa;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSettings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;
import java.util.UUID;

public class ADVAndroidActivity extends UnityPlayerActivity
{
    
    /**
     * Set to this activity in onCreate and read by _showAlert, _getCountryCode, the notification
     * calls, _restartApp and OnGoogleSignedIn, so those calls need onCreate to have run first.
     */
    public static Context context;
    
    final String DEBUG_TAG = "ADVAndroidActivity";
    
    final String instagramPackage = "com.instagram.android";
    final String facebookPackage = "com.facebook.katana";
    final String twitterPackage = "com.twitter.android";
    final String emailPackage = "com.google.android.gm";
    final String whatsappPackage = "com.whatsapp";
    
    /**
     * Share targets use request codes 0 to 5 and both mail methods use 3, so these larger codes
     * keep sign-in and Play Games results apart from share results in onActivityResult.
     */
    final int REQUEST_SIGN_IN = 95876; // Google Sign In
    final int REQUEST_ACHIEVEMENTS = 95877;
    final int REQUEST_LEADERBOARD = 95878;
    /**
     * Holds the bytes of the last snapshot read by _loadCloudSave; nothing else in this class
     * reads it.
     */
    byte[] cloudSaveData;

    GoogleSignInClient signInClient; // Google Sign In
    /**
     * Stays null until _init reads it, so the version getters return "" and -1 before that or
     * after a failed lookup.
     */
    PackageInfo packageInfo = null;
    ConnectivityManager connectivityManager = null;
    Vibrator vibrator = null;
    /**
     * True between onResume and onPause.
     */
    public boolean active = false;
    /**
     * Set in onStart after a pause and left true until Unity calls _clearFromBackgroundFlag.
     */
    boolean fromBackground = false;    
    /**
     * Zero means the activity was not opened from a local notification; other values come from the
     * "notificationType" extra set by NotificationReceiver.
     */
    int launchedFromLocalNotificationType = 0;
    
    boolean paused = false;
    
    /**
     * Registered in onResume and unregistered in onPause, so Unity hears of connectivity changes
     * only while the activity is in the foreground, as "1" or "0".
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
                Log.d(DEBUG_TAG, "onreceive broadcast");
                if( checkInternet() ){
                    UnityPlayer.UnitySendMessage("Main", "OnInternetAvailabilityChanged", "1");
                }else{
                    UnityPlayer.UnitySendMessage("Main", "OnInternetAvailabilityChanged", "0");
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreate");
        
        super.onCreate(savedInstanceState);
        
        context = this;
        
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        Intent intent = getIntent();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // requestId() is what lets OnGoogleSignedIn send signInAccount.getId() to Unity.
        signInClient = GoogleSignIn.getClient(ADVAndroidActivity.this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestId().build());
        
        Bundle bundle = intent.getExtras();
        if( bundle != null ){
            // getInt returns 0 when the key is missing, so an ordinary launch with other extras
            // stores 0.
            launchedFromLocalNotificationType = bundle.getInt("notificationType");
        }
        
    }
    
    @Override
    public void onResume(){
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
        
        Intent intent = getIntent();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        
        Bundle bundle = intent.getExtras();
        if( bundle != null ){
            // If extras remain but the key was removed on an earlier resume, getInt yields 0 and
            // overwrites the stored type.
            launchedFromLocalNotificationType = bundle.getInt("notificationType");
            if( launchedFromLocalNotificationType != 0 ){
                // Removing the extra means a later resume with the same intent does not report the
                // same notification again.
                intent.removeExtra("notificationType");
                UnityPlayer.UnitySendMessage("Main", "OnReceivedLocalNotification",Integer.toString(launchedFromLocalNotificationType));
            }
        }
    
        // Each registration here is matched by the unregisterReceiver in onPause.
        registerReceiver(broadcastReceiver, intentFilter);
    
    
        paused = false;
        active = true;
    }
    
    @Override
    protected void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
        
        // paused is only true after onPause, so the first onStart of a fresh launch leaves
        // fromBackground false.
        if( paused ){
            fromBackground = true;
        }
    }
    
    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    
        paused = true;
        active = false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super.onKeyDown is skipped for the back key, so the default back handling does not
            // run here and Unity decides what back does.
            UnityPlayer.UnitySendMessage("Main", "OnBackButtonPressed",  "1");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /////////////////////////////////////////////////////// INTERFACE METHODS
    /////////////////////////////////////////////
    
    public void _init( boolean isDebuggableVersion ){
        // Run once from Unity before the version getters, because it is what fills packageInfo.
        Log.d(DEBUG_TAG,"Called from unity:: Init");
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        
        // Debuggable builds register a random ID as an ad test device. It is generated once and
        // kept in the "FBAdPrefs" preferences, so later launches reuse it. Other builds clear all
        // test devices.
        if (isDebuggableVersion) {
            SharedPreferences prefs = getSharedPreferences("FBAdPrefs", MODE_PRIVATE);
            String deviceIdHash = prefs.getString("deviceIdHash", null);
            if (TextUtils.isEmpty(deviceIdHash)) {
                deviceIdHash = UUID.randomUUID().toString();
                prefs.edit().putString("deviceIdHash", deviceIdHash).apply();
            }
            AdSettings.addTestDevice(deviceIdHash);
            Log.d(DEBUG_TAG, "hashed ID " + deviceIdHash);
        } else {
            AdSettings.clearTestDevices();
        }
    
        try {
            // On NameNotFoundException packageInfo stays null and only a stack trace is printed.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The argument is a package name. It returns true only for an installed and enabled app; a
     * disabled app and an unknown package both give false.
     */
    public boolean _isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            ApplicationInfo info = pm.getApplicationInfo(uri, 0);
            if (info.enabled)
                appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return appInstalled;
    }
    
    public void _showAlert(final String title, final String message) {
        Log.d(DEBUG_TAG, "show alert");
        // The dialog is built on the UI thread because Unity's calls do not arrive on it.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
    
                // Tapping OK also dismisses the dialog, so Unity gets "1" and then "0"; closing it
                // any other way sends only "0".
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UnityPlayer.UnitySendMessage("Main", "OnNativeAlertClicked", "1");
                    }
                });
    
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        UnityPlayer.UnitySendMessage("Main", "OnNativeAlertClicked", "0");
                    }
                });
    
                builder.create().show();
            }
        });
    }
    
    public boolean _isInternetAvailable(){
        Log.d(DEBUG_TAG,"Called from unity:: isInternetAvailable");
        return checkInternet();
    }
    
    public boolean _isFromBackground(){
        // Unity reads this flag and clears it with _clearFromBackgroundFlag.
        return fromBackground;
    }
    
    public void _clearFromBackgroundFlag(){
        fromBackground = false ;
    }
    
    public int _getLaunchedFromLocalNotificationType(){
            return launchedFromLocalNotificationType;
    }
    
    public void _clearLaunchedFromLocalNotificationType(){
        launchedFromLocalNotificationType = 0;
    }
    
    boolean checkInternet(){
        // A network that is still connecting counts as available; no active network gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }else{
            return false;
        }
    }
    
    public String _getBundleVersionName(){
        Log.d(DEBUG_TAG, "Called from unity:: getBundleVersionName");
        if( packageInfo != null ){
            return packageInfo.versionName;
        }else{
            return "" ;
        }
    }
    
    public int _getBundleVersionCode(){
        Log.d(DEBUG_TAG, "Called from unity:: getBundleVersionCode");
        if( packageInfo != null ){
            return packageInfo.versionCode;
        }else{
            return -1 ;
        }
    }
    
    public int _getOSVersion(){
        Log.d(DEBUG_TAG, "Called from unity:: getOSVersion");
        // The API level of the device, e.g. 33, not a release name.
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * target picks the app: 0 Instagram, 1 Facebook, 2 Twitter, 3 Gmail, 4 WhatsApp, 5 the default
     * SMS app. target is also the request code, so sharing to WhatsApp reports "4" in
     * onActivityResult. Any other target returns and Unity gets no callback.
     */
    public void _shareTo(int target, final String subject, final String text, final String filePath) {
        Uri uri = Uri.parse("file://"+filePath);
        switch( target ){
            case 0:
            {
                final Intent shareIntent = createShareIntent("image/*", uri, text, instagramPackage);
                safedkStartActivityForResult(this, Intent.createChooser(shareIntent, "Send to Instagram"), target);
            }
            break;
            case 1:
            {
                final Intent shareIntent = createShareIntent("image/*", uri, text, facebookPackage);
                safedkStartActivityForResult(this, Intent.createChooser(shareIntent, "Send to Facebook"), target);
            }
            break;
            case 2:
            {
                final Intent shareIntent = createShareIntent("image/*", uri, text, twitterPackage);
                safedkStartActivityForResult(this, Intent.createChooser(shareIntent, "Send to Twitter"), target);
            }
            break;
            case 3:
            {
                // The email case alone uses the "application/image" type and adds a subject.
                final Intent shareIntent = createShareIntent("application/image", uri, text, emailPackage);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                safedkStartActivityForResult(this, Intent.createChooser(shareIntent, "Send via Email"), target);
            }
            break;
            case 4:
            {
                final Intent shareIntent = createShareIntent("image/*", uri, text, whatsappPackage);
                safedkStartActivityForResult(this, Intent.createChooser(shareIntent, "Send to Whatsapp"), target);
            }
            break;
            case 5:
            {
                // getDefaultSmsPackage can return null, and setPackage(null) then leaves the
                // chooser unrestricted.
                final String packageId = Telephony.Sms.getDefaultSmsPackage(this);
                final Intent shareIntent = createShareIntent("image/*", uri, text, packageId);
                safedkStartActivityForResult(this, Intent.createChooser(shareIntent, "Send via message"), target);
            }
            break;
            
            default:
                return;
        }
        
    }
    
    Intent createShareIntent(String type, Uri uri, String text, String packageName){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Restricting the intent to one package narrows the chooser to that app.
        intent.setPackage(packageName);
        
        return intent;
    } 
    
    public void _sendSupportMail(final String contactEmailSubject, final String body, final String contactEmail){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, contactEmailSubject );
        intent.putExtra(Intent.EXTRA_TEXT, body );
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactEmail});
        
        // Request code 3 is also the email share code, so Unity gets the same "3" tag for a
        // support mail and for an email share.
        safedkStartActivityForResult(this, Intent.createChooser(intent, "Send mail to"), 3);
    }
    
    /**
     * Sends the file as EXTRA_STREAM with a subject but no body text or recipient.
     */
    public void _sendSupportFile(final String filePath, final String contactEmailSubject){
        Uri uri = Uri.parse("file://"+filePath);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, contactEmailSubject );
        
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        safedkStartActivityForResult(this, Intent.createChooser(intent, "Send mail to"), 3);
    }
    
    void _loadCloudSave(String key) {
        // Opens or creates the snapshot named by key, reads all its bytes and sends them to Unity
        // as a string in the platform charset. Any exception, including a failed open, is only
        // logged, and Unity then gets no message.
        GoogleSignInAccount account = signedInAccount("loadCloudSave");
        if (account == null) {
            return;
        }
        Games.getSnapshotsClient(this, account).open(key, true).addOnCompleteListener(this, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                try {
                    cloudSaveData = task.getResult().getData().getSnapshotContents().readFully();
                    UnityPlayer.UnitySendMessage("Main", "OnCloudSaveLoaded", new String(cloudSaveData));
                } catch (Exception e) {
                    Log.d(DEBUG_TAG, "Cloud save load fail " + e.getMessage());
                }
            }
        });
    }
    
    void _writeCloudSave(String key, final String data, final String description) {
        // Opens or creates the snapshot, replaces its contents with the bytes of data and commits
        // it with the given description. A failed open is only logged, and Unity is not told
        // either way.
        GoogleSignInAccount account = signedInAccount("writeCloudSave");
        if (account == null) {
            return;
        }
        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, account);
        snapshotsClient.open(key, true).addOnCompleteListener(this, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (!task.isSuccessful()) {
                    Log.d(DEBUG_TAG, "Cloud save open fail");
                    return;
                }
                Snapshot snapshot = task.getResult().getData();
                snapshot.getSnapshotContents().writeBytes(data.getBytes());
                snapshotsClient.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setDescription(description).build());
            }
        });
    }
    
    public void _showAchievement() {
        GoogleSignInAccount account = signedInAccount("showAchievement");
        if (account != null) {
            // The screen is started with REQUEST_ACHIEVEMENTS, so onActivityResult drops its
            // result.
            showPlatformScreen(Games.getAchievementsClient(this, account).getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
        }
    }
    
    public void _unlockAchievement(String achievementID) {
        GoogleSignInAccount account = signedInAccount("unlockAchievement");
        if (account != null) {
            // Unlocking works without waiting for a result, so Unity gets no confirmation.
            Games.getAchievementsClient(this, account).unlock(achievementID);
        }
    }
    
    public void _postToLeaderboard(String leaderboardID, long score) {
        GoogleSignInAccount account = signedInAccount("postToLeaderboard");
        if (account != null) {
            // The score is submitted without waiting for a result, so Unity gets no confirmation.
            Games.getLeaderboardsClient(this, account).submitScore(leaderboardID, score);
        }
    }
    
    public void _showLeaderboard() {
        GoogleSignInAccount account = signedInAccount("showLeaderboard");
        if (account != null) {
            showPlatformScreen(Games.getLeaderboardsClient(this, account).getAllLeaderboardsIntent(), REQUEST_LEADERBOARD);
        }
    }
    
    // Play Games calls go to the last signed-in account; without one they are only logged.
    GoogleSignInAccount signedInAccount(String call) {
        // A cached account; it is null when nobody is signed in or after _signOutPlatformService
        // completes.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            Log.d(DEBUG_TAG, call + " skipped: not signed in");
        }
        return account;
    }
    
    /**
     * Waits for the Play Games task to produce the screen's intent and then starts it with the
     * given request code. A failed task is dropped without a log or a Unity message.
     */
    void showPlatformScreen(Task<Intent> intentTask, final int requestCode) {
        intentTask.addOnCompleteListener(this, new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> task) {
                if (task.isSuccessful()) {
                    safedkStartActivityForResult(ADVAndroidActivity.this, task.getResult(), requestCode);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        Log.d(DEBUG_TAG,"on activity result");
        
        super.onActivityResult(request, response, data);
    
        // Achievement and leaderboard screens report nothing. Any other request code is a share or
        // mail result. RESULT_OK is reported as success and every other code as failure, tagged
        // with the request code.
        if (request == REQUEST_ACHIEVEMENTS || request == REQUEST_LEADERBOARD) {
            return;
        }
        if (request == REQUEST_SIGN_IN)
        {
            // The sign-in screen's result intent is turned into a task; a failed sign-in comes out
            // of getResult as an ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
        
                OnGoogleSignedIn(signInAccount,true);
            } catch (ApiException e) {
                String message = e.getMessage();
                // A null or empty exception message is logged as "no message".
                if (message == null || message.isEmpty()) {
                    message = "no message";
                }
                Log.d(DEBUG_TAG,"GoogleSignIn Fail "+message);
        
                OnGoogleSignedIn(null,false);
            }
        } else {
            // The request code becomes the tag, e.g. a Twitter share reports "2".
            final String result = String.valueOf(request);
            if( response == RESULT_OK ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("Main", "OnShareSuccess", result);
                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("Main", "OnShareFailed", result);
                    }
                });
            }
        }
    }
    
    public String _getCountryCode(){
        // Takes the country of the first locale in the configuration. A locale with no region,
        // such as plain "en", gives "". LocaleList needs API level 24.
        Configuration currentConfiguration = context.getResources().getConfiguration();
        LocaleList localeList = currentConfiguration.getLocales();
        Locale currentLocale = localeList.get(0);
        String countryCode = currentLocale.getCountry();
        return countryCode;
    }

    public void _scheduleLocalNotification( int count, int[]  type, String[] titles, String[] messages, double[] times, int[] ids, String channelID, String channelName, int color ){
        Log.d(DEBUG_TAG,"Called from unity:: scheduleLocalNotification batch");
        
        // The arrays are parallel and NotificationReceiver reads count entries from each.
        NotificationReceiver.SetNotification(
                context,
                count, type, titles, messages, times, ids
                ,channelID, channelName, color
                );
    }
    
    public void _cancelAllNotification(){
        Log.d(DEBUG_TAG,"Called from unity:: cancelAllNotification");
        
        NotificationReceiver.CancelAllLocalNotification(
                context
        );
    }
    
    public void _cancelLocalNotificationWithId(int id){
        Log.d(DEBUG_TAG,"Called from unity:: cancelLocalNotificationWithId " + id);
        
        NotificationReceiver.CancelLocalNotificationWithId(
                context,id
        );
    }
    
    public boolean _checkStoragePermission() {
        boolean hasPermission = ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED );
        return hasPermission;
    }
    
    public void _requestStoragePermission() {
        // Request code 0; the answer goes to Unity from onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
    
    // Falls back to the system partition when external storage can't be read
    public long _getStorageSize(){
        long bytesFree = 0;
        StatFs stat = null;
        try{
            // Bytes free to this app on external storage; if that throws, the root directory is
            // measured instead.
            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            bytesFree = stat.getAvailableBytes();
        }catch(Exception e){
            stat = new StatFs(Environment.getRootDirectory().getPath());
            bytesFree = stat.getAvailableBytes();
        }
        
        return bytesFree;
    }
    
    public void _signInToPlatformService(boolean silent){
        
        // Silent sign-in tells Unity only on success, and a failure sends nothing. The interactive
        // path shows the sign-in screen, and its outcome comes back through onActivityResult with
        // REQUEST_SIGN_IN.
        if (silent) {
            signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        Log.d(DEBUG_TAG,"Sign in successfull try signing in");
                        OnGoogleSignedIn(task.getResult(),true);
                    } 
                }
            });
        } else {
            safedkStartActivityForResult(this, signInClient.getSignInIntent(), REQUEST_SIGN_IN);
        }
    }

    void OnGoogleSignedIn(final GoogleSignInAccount signInAccount, boolean success) {
        if (success) {
            // Play Games popups are attached to the content view so they show over the Unity view.
            Games.getGamesClient(ADVAndroidActivity.context, signInAccount)
                    .setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
    
            // Success sends the account ID and failure sends "0", so Unity tells them apart by
            // that value.
            UnityPlayer.UnitySendMessage("Main", "OnPlatformServiceSignedIn", signInAccount.getId());
    
        } else  {
            UnityPlayer.UnitySendMessage("Main", "OnPlatformServiceSignedIn", "0");
        }
    }
    
    
    public void _signOutPlatformService(){
        // The outcome is only logged and Unity is not told; after it completes,
        // _isPlatformServiceSignedIn returns false.
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(DEBUG_TAG,"GoogleSignOut success");
                    
                }else{
                    Log.d(DEBUG_TAG,"GoogleSignOut fail");
                }
            }
        });
    }
    
    public boolean _isPlatformServiceSignedIn(){
        // Reads the cached last account, so it needs no network call.
        return null != GoogleSignIn.getLastSignedInAccount(this);
    }
    
    
    //Restarts app
    public void _restartApp(){
        PendingIntent pendingIntent;
        Intent intent_launch = new Intent (this, ADVAndroidActivity.class);
        // FLAG_CANCEL_CURRENT replaces any pending intent made earlier with the same fixed request
        // code, so repeated calls schedule one relaunch.
        pendingIntent = PendingIntent.getActivity(this, 11223344, intent_launch, PendingIntent.FLAG_CANCEL_CURRENT);
    
        AlarmManager alarm;
        alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 100 ms later, after System.exit has ended the process, and relaunches
        // this activity.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
    
        System.exit(0);
    }
    
    public void _haptic(int type){
        // Types 0, 1 and 2 vibrate for 50, 100 and 200 ms; any other value does nothing.
        switch( type ){
            case 0:
                vibrator.vibrate(50);
                break;
            case 1:
                vibrator.vibrate(100);
                break;
            case 2:
                vibrator.vibrate(200);
                break;
        }
    }
    
    public void  _sendAppToBackground(){
        // The activity is moved to the back but not finished, so it keeps its state.
        moveTaskToBack(true);
    }
    
    // Callback for Android permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Only the first result is checked; an empty array, as when the request is cancelled,
        // reports "0".
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            UnityPlayer.UnitySendMessage("Main", "OnPermissionRequested", "1");
        }
        else {
            UnityPlayer.UnitySendMessage("Main", "OnPermissionRequested", "0");
        }
    }
    
    // Logs the call and skips a null intent before starting the activity
    public static void safedkStartActivityForResult(ADVAndroidActivity activity, Intent intent, int requestCode) {
        // The call is logged even when the intent is null and nothing gets started.
        Logger.d("SafeDK-Special|SafeDK: Call> Lco/zalreren/spa/ADVAndroidActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
