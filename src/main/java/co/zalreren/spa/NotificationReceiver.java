/*
 * Schedules local notifications as exact alarms that fire this receiver. Each broadcast then posts
 * a notification, and tapping it reopens the Unity activity with the "notificationType" extra that
 * ADVAndroidActivity reports. Pending alarms are kept in a static list so
 * CancelAllLocalNotification can cancel them. CancelLocalNotificationWithId instead rebuilds a
 * matching broadcast PendingIntent from the ID.
 */
package co.zalreren.spa;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Kept only in memory, so after the process restarts cancel-all covers only alarms set since
     * then.
     */
    static List<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
    
    /**
     * Resolved by reflection in onReceive to build the tap intent.
     */
    static String unityClassName = "co.zalreren.spa.ADVAndroidActivity";
    
    public static void SetNotification(Context context, int itemCount, int[] type, String[] title, String[] message, double[] timeFromNow, int[] id, String channelID, String channelName, int color) {
        // Each array needs at least itemCount entries, because entry i of every array describes
        // notification i.
        for( int i = 0; i < itemCount; i++ ){
            int notifyID =id[i];
            
            int itemType = type[i];
            String itemTitle = title[i];
            String itemMessage = message[i];
            // Seconds from now become milliseconds, e.g. 90.5 gives 90500, and the current time is
            // added below.
            long timeStamp = (long)(timeFromNow[i]*1000);
            
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("title", itemTitle);
            intent.putExtra("message", itemMessage);
            intent.putExtra("id",notifyID);
            intent.putExtra("notificationType",itemType);
            intent.putExtra("color",color);
            
            intent.putExtra("type", "alarm");
            
            intent.putExtra("channelID",channelID);
            intent.putExtra("channelName",channelName);
    
            timeStamp += System.currentTimeMillis();
            System.out.println("Notification will trigger at " + timeStamp);
            
            // The notification ID is the request code, and extras do not count when intents are
            // matched. Scheduling an ID again therefore cancels and replaces the earlier alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    context, notifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE
            );
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    
            // RTC_WAKEUP wakes the device at the exact wall-clock time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeStamp, alarmIntent);
            // The list grows by one entry per call, even when an ID is scheduled again.
            pendingIntents.add(alarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        int color = intent.getIntExtra("color", 0);
        // A missing ID defaults to 0, and notify then uses ID 0.
        int notifyId = intent.getIntExtra("id", 0);
        int notificationType = intent.getIntExtra("notificationType", 0);
        
        System.out.println("Receive Notification("+notifyId+", "+title+", "+message+")"+"\n["+context.toString()+"]");
        
        Class unityClass = null;
        try {
            unityClass = Class.forName(unityClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    
        // Without the class, the intent goes to this package's launcher activity.
        Intent launchIntent = unityClass != null ? new Intent(context, unityClass) : new Intent().setPackage(context.getPackageName());
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This is the extra that ADVAndroidActivity reads in onCreate and onResume and reports to
        // Unity.
        launchIntent.putExtra("notificationType", notificationType);

        // create PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        
        /////////////////////////////////////
    
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        
        // Adding sound, vibration
        Uri notificationSoundURI = Uri.parse("android.resource://"+context.getPackageName()+"/raw/custom_notif_sound");
        // Pattern in ms: wait 600, vibrate 200, pause 100, vibrate 200.
        long[] vibrate = new long[] { 600, 200, 100, 200 };
    
        String CHANNEL_ID = intent.getStringExtra("channelID");
        String CHANNEL_NAME = intent.getStringExtra("channelName");
        
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setChannelId(CHANNEL_ID);
    
        // The channel is created on every broadcast; creating one with an existing ID does not
        // make a second channel. Channels need API level 26.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        
        builder.setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis()) // 알림 표시 시간
                .setAutoCancel(true) // 알림 터치시 반응 후 삭제 여부
                .setContentTitle(title) // 제목
                .setContentText(message) // 알람 내용
                .setTicker("ticker") // 전체공지
                .setLights(0xff00ff00, 3000, 3000) // 색상, 알림 시간, 텀
                .setSound(notificationSoundURI) // 사운드
                .setVibrate(vibrate) // 진동
                .setSmallIcon(resources.getIdentifier("notify_icon_small", "drawable", packageName)) // 필수. 알림 아이콘
        ;
    
        builder.setColor(color);
    
        Notification buildedNotification = builder.build();
        // Posting with an ID that is still shown replaces that notification.
        notificationManager.notify(notifyId, buildedNotification);
    }

    public static void CancelAllLocalNotification(Context context)
    {
        System.out.println("UnityNotificationReceiver.CancelAll");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // Only alarms cancel here; notifications already on screen stay.
        for( int i = 0, count = pendingIntents.size(); i < count; i++ ) {
            PendingIntent intent = pendingIntents.get(i);
            alarmManager.cancel(intent);
        }
        pendingIntents.clear();
    }
    
    public static void CancelLocalNotificationWithId(Context context, int id){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    
        // Same ID and same receiver class match the scheduled intent, since extras are ignored.
        // The alarm is cancelled and the PendingIntent itself is cancelled too.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_MUTABLE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }
    
}
