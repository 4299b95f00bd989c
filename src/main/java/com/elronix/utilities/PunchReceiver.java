/*
 * Handles the alarm broadcast scheduled in SetDailyNotifications and builds an ongoing,
 * non-clearable punch reminder. Tapping it opens SecActivity when logged in and MainActivity
 * otherwise. The reminder is posted only when the static punch context in CommonUtilities says the
 * user is within the time window, able to punch, not on a holiday and not present. Any exception,
 * including an unset punch context, is logged and ends the method without a notification. The
 * static fields let SetDailyNotifications.isNotificationOn see whether this receiver has run in
 * the process.
 */
package com.elronix.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elronix.MainActivity;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.services.SharedPreferenceConfig;

public class PunchReceiver extends BroadcastReceiver {

    public static Notification notification;
    private static final String CHANNEL_ID = "dims.punch.channel";
    public static NotificationManager notificationManager;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            SharedPreferenceConfig sh = new SharedPreferenceConfig(context);
            new CommonUtilities(context);
            notification = null;
            Intent i = null;
            TaskStackBuilder stackBuilder = null;
            // The login flag chooses which activity, with its parent stack, the notification
            // opens.
            if (sh.readLoginStatus()) {
                i = new Intent(context,SecActivity.class);
                stackBuilder =TaskStackBuilder.create(context);
                stackBuilder.addParentStack(com.elronix.SecActivity.class);
            }
            else
            {
                i = new Intent(context,MainActivity.class);
                stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(com.elronix.MainActivity.class);
            }

            stackBuilder.addNextIntent(i);
            PendingIntent pending = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder.setContentTitle("Reminder Notification!")
                    .setContentText("Punch for today..")
                    .setTicker("Punch!")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pending)
                    .build();

            // These flags keep the reminder from being swiped away or cleared with clear-all.
            notification.flags|=Notification.FLAG_ONGOING_EVENT;
            notification.flags|=Notification.FLAG_NO_CLEAR;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }
            // Assigned before the posting check, so it is set even when no notification is shown.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "DIMS_PUNCH", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Boolean.parseBoolean turns a missing key into false. A missing isBetweenTime or
            // isAbleToPunch therefore blocks the reminder, while a missing isHoliday or isPresent
            // does not.
            if(Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isBetweenTime")) && Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isAbleToPunch"))
                    && !Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isHoliday")) && !Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isPresent")) )
            {
                // The fixed id 0 replaces any earlier punch reminder instead of stacking a new
                // one.
                notificationManager.notify(0, notification);

            }

        }
        catch (Exception e)
        {
            Log.d("TAG", "onReceive: "+e);
        }
    }
}
