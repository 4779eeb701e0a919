/*
 * A WorkManager worker that checks, on each run, whether an entry in a stored JSON list of
 * onboarding notifications is due, and posts it. doWork reads the list and the install date from
 * the package-named preferences and counts today's day number since install, with the install day
 * as day 1. It posts each entry whose scheduled_day matches and whose scheduled_time is within 30
 * minutes of now, if the notification setting is on and, for premium entries, no purchase flag is
 * set. showNotification builds a notification that opens MainActivity, posts it under one fixed id
 * and logs an analytics event. A missing permission on Android 13+ ends the run as success; a JSON
 * or parse error ends it as failure.
 */
package com.ixnonor.crafts.work_manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import jump.rope.training.R;

public class OnboardingNotifications extends Worker {
    public OnboardingNotifications(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
    /**
     * Every post uses notification id 186 and request code 100, so a later match replaces the
     * visible notification and updates the same PendingIntent.
     */
    private void showNotification(Context context, String title, String message, String type) {
        try{
        Log.d("OnboardingNotifications", "Showing notification:");
        Log.d("OnboardingNotifications", "Title: " + title);
        Log.d("OnboardingNotifications", "Message: " + message);
        Log.d("OnboardingNotifications", "Type: " + type);

        Intent intent = null;
        intent = new Intent(context, MainActivity.class);
        // Only type "premium", in exact case, adds the fromCardView extra; other types open
        // MainActivity without it.
        if(type.equals("premium")){
            intent.putExtra("fromCardView","fromCardNotifyPremium");
        }
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyPending = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final String NOTIFIC_CHANNEL_ID_GENERAL = "18475";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists on each post
        // leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFIC_CHANNEL_ID_GENERAL,"Notification", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationIconside;
        // This check ignores case while the extra check above does not, so a type of "Premium"
        // gets the crown icon but no extra.
        if(type.equalsIgnoreCase("premium")) {
            notificationIconside = R.drawable.notify_crown;
        }else{
            notificationIconside = R.drawable.notify_bulb;
        }
                Notification notification = new NotificationCompat.Builder(context, NOTIFIC_CHANNEL_ID_GENERAL)
                    .setSmallIcon(notificationIconside)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setContentIntent(notifyPending)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();

            notificationManager.notify(186, notification);

            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("newNotificationShown",params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        e.printStackTrace();
    }
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Log.d("OnboardingNotifications", "Periodic task triggered");

            // The same package-named preferences file that the activities write.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("OnboardingNotifications", "Permission not granted. Skipping notification.");
                    // Returning success records the run as finished rather than failed when
                    // notifications are not allowed.
                    return ListenableWorker.Result.success();
                }
            }
            String onboardingData = prefs.getString("notificationListData", "");
            String appInstalledDate = prefs.getString("appInstalledDate", "");
            Date cDateString = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date cDate = null;
        // Defaults to 1, so with no install date, or one that cannot be parsed, every run counts
        // as day 1.
        int dateVal=1;
            try {
                if (appInstalledDate!=null && !appInstalledDate.isEmpty()) {
                    // Only the text before the first space is parsed, so a stored value that has a
                    // time after the date is reduced to the date.
                    cDateString = dateFormat.parse(appInstalledDate.split(" ")[0]);
                } else {
                    cDateString = null;
                }
                String dateT = dateFormat.format(new Date());
                 // Formatting today and parsing it back drops the time of day, so both dates fall
                 // at midnight and their difference is whole days.
                 cDate = dateFormat.parse(dateT);
            } catch (Exception e) {
                e.printStackTrace();
            }
                if (cDateString != null && cDate != null) {
                    long diffMillis = cDate.getTime() - cDateString.getTime();
                    // Rounding absorbs the hour lost or gained when daylight saving changes. For
                    // example, 71 hours is 2.96 days, which rounds to 3, so dateVal becomes 4.
                    long daysDiff = Math.round(diffMillis / (double) TimeUnit.DAYS.toMillis(1));
                    dateVal = (int) daysDiff + 1;
                }
            Log.d("OnboardingNotifications", "Fetched notificationListData: " + onboardingData);
            // An empty or missing list makes the JSONObject constructor throw, which ends the run
            // as failure.
            JSONObject json = new JSONObject(onboardingData);
            JSONArray notifications = json.getJSONArray("notifications");

            // Both now and scheduled_time are parsed from "HH:mm" alone, so only the clock time is
            // compared. Times on either side of midnight, such as 23:50 and 00:10, differ by 1420
            // minutes and do not match.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String formattedTime = timeFormat.format(new Date());
            Date cTime = timeFormat.parse(formattedTime);
            String nowDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

            for (int i = 0; i < notifications.length(); i++) {
                JSONObject jsonObject = notifications.getJSONObject(i);
                int scheduledDate = jsonObject.getInt("scheduled_day");
                Log.d("OnboardingNotifications", "Scheduled Day: " + scheduledDate + ", dateVal: " + dateVal);
                // Written once per entry, each time with the same timestamp, and not written at
                // all when the list is empty.
                prefs.edit().putString("lastCheckedDate", nowDateTime).apply();
            if (cTime != null) {
                if (scheduledDate==dateVal) {
                    Date cTimeHour = timeFormat.parse(jsonObject.getString("scheduled_time"));
                    if (cTimeHour != null) {
                     long timeDiffDaysInMillis=Math.abs(cTime.getTime()-cTimeHour.getTime());
                      // Holds the difference in minutes, not hours.
                      long hoursDiff =TimeUnit.MILLISECONDS.toMinutes(timeDiffDaysInMillis);
                     // within 30 minutes of the scheduled time
                     if(hoursDiff<=30) {
                    // Missing title, message or type fall back to these defaults, but
                    // scheduled_day and scheduled_time are required: getInt and getString throw
                    // and end the run as failure.
                    String notification_title = jsonObject.optString("notification_title", "No Title");
                    String message = jsonObject.optString("message", "No Message");
                    String type = jsonObject.optString("type", "default");
                         Log.d("OnboardingNotifications", "MATCHED Notification: " + notification_title);
                    boolean enable = prefs.getBoolean("notification", true);
                    if (enable) {
                         if(type.equals("premium")){
                            // Premium entries are skipped when any of the four purchase flags is
                            // set.
                            if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) &&
                                     !prefs.getBoolean("sixMonthSubscribed",false) &&
                                     !prefs.getBoolean("ConsumablePremiumFullApp",false)) {
                                 if (prefs.getBoolean("notification", true)) {
                                     showNotification(getApplicationContext(), notification_title, message, type);
                                 }
                             }
                         } else {
                            if (prefs.getBoolean("notification", true)) {
                                showNotification(getApplicationContext(), notification_title, message,type);
                            }
                        }
                    }
                     }}
                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}
