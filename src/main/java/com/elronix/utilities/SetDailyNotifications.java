/*
 * Schedules and posts reminders. setRemainderForHOD immediately shows the stored pending-request
 * count as a notification that opens Hod. setDailyRemainderForEveryOne registers a daily repeating
 * alarm that broadcasts to PunchReceiver, which decides for itself whether to show anything.
 * isNotificationOn only reports whether PunchReceiver has reached its manager lookup in this
 * process.
 */
package com.elronix.utilities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import com.elronix.R;
import com.elronix.hroffice.Hod;

import java.util.Calendar;

public class SetDailyNotifications {

    Context context;
    private static final String CHANNEL_ID = "dims.notification.channel";
    public static NotificationManager notificationManager2;

    public SetDailyNotifications(Context context)
    {
        this.context = context;
    }
    /**
     * Does nothing when the stored count is "0". The count is read again for the text and for the
     * final check, and a value that does not parse as an integer throws from that check.
     * Notification id 1 keeps this separate from the punch reminder's id 0.
     */
    public void setRemainderForHOD()
    {

        CommonUtilities commonUtilities = new CommonUtilities(context);
        if(!commonUtilities.getNotificationCount().equals("0")) {
            Intent intentz = new Intent(context, Hod.class);
            TaskStackBuilder stackBuilderz = TaskStackBuilder.create(context);
            stackBuilderz.addParentStack(Hod.class);
            stackBuilderz.addNextIntent(intentz);

            PendingIntent pendingz = stackBuilderz.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder2 = new Notification.Builder(context);
            Notification notification2 = builder2.setContentTitle("Reminder Notification!")
                    .setContentText("You've '" + commonUtilities.getNotificationCount() + "' pending requests..")
                    .setTicker("Leaves Request!")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingz)
                    .build();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder2.setChannelId(CHANNEL_ID);
            }
            notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "DIMS", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager2.createNotificationChannel(notificationChannel);
            }
            if (Integer.parseInt(commonUtilities.getNotificationCount()) > 0)
                notificationManager2.notify(1, notification2);
        }

    }

    public void setDailyRemainderForEveryOne()
    {
        AlarmManager alarmMgr;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PunchReceiver.class);
        // Request code 100 with the same intent matches the existing PendingIntent, so calling
        // this again replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set the alarm to start at approximately 6:00 a.m.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        // Targets 06:00 local time today. If that is already past, AlarmManager fires at once,
        // then once a day.
        calendar.set(Calendar.SECOND, 0);

        // RTC_WAKEUP wakes the device at that wall-clock time. On newer Android versions
        // setRepeating is inexact, so delivery can drift from 06:00.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Reflects only the static field set in PunchReceiver.onReceive, which is null again in a
     * fresh process.
     */
    public boolean isNotificationOn()
    {
        return PunchReceiver.notificationManager != null;
    }

}
