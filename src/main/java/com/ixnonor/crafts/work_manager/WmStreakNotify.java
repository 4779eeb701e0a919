/*
 * A WorkManager worker that posts one randomly chosen streak reminder. Unlike WmPremiumlNotify, it
 * does no premium check: it needs only the POST_NOTIFICATIONS permission and the shared
 * "notification" setting. The titles and descriptions come from string resources, with a symbol
 * appended to each. Tapping opens the PendingIntent from PremiumLauncher.buildPendingIntent.
 * Exceptions are printed and swallowed, and doWork always returns success.
 */
package com.ixnonor.crafts.work_manager;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.PremiumLauncher;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import jump.rope.training.R;

public class WmStreakNotify extends Worker {

    /**
     * Assigned in doWork and read only there.
     */
    SharedPreferences preferences;

    public WmStreakNotify(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
          preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            boolean isNotificationPermissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            // Defaults to true and is the same key WmPremiumlNotify checks, so turning it off
            // silences both workers.
            boolean isStreakNotificationEnabled = preferences.getBoolean("notification", true);

            if (isNotificationPermissionGranted && isStreakNotificationEnabled) {
                showStreakNotification(getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is returned even after a caught exception, so WorkManager does not retry.
        return Result.success();
    }

    private void showStreakNotification(Context context) {
        try {
            Log.d("streakNotify", "streak notification");
            // The two lists run in parallel, three entries each: entry i of streakMsg is the title
            // for description i of streakDesc.
            ArrayList<String> streakMsg = new ArrayList<String>();
            ArrayList<String> streakDesc = new ArrayList<String>();

            // Resolved through the context's resources, so the text follows the device locale. A
            // Unicode escape is appended after a space.
            streakMsg.add(0, context.getResources().getString(R.string.streak_alert));
            streakMsg.add(1, context.getResources().getString(R.string.last_chance_for_streak) + " \u23F0");
            streakMsg.add(2, context.getResources().getString(R.string.streak_count_down) + " \u23F3");

            streakDesc.add(0, context.getResources().getString(R.string.your_streak_about_end) + " \uD83D\uDCFA");
            streakDesc.add(1, context.getResources().getString(R.string.your_streak_time_running_out) + " \uD83D\uDE80");
            streakDesc.add(2, context.getResources().getString(R.string.streak_act_now) + " \uD83C\uDFA5");

            Random random = new Random();
            // nextInt(3) yields 0 to 2. For example, 1 pairs last_chance_for_streak as the title
            // with your_streak_time_running_out as the description.
            int randomIndex = random.nextInt(streakMsg.size());
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = PremiumLauncher.buildPendingIntent(context);

            // This channel is separate from the premium worker's, named "Streak", so users can
            // control it on its own.
            String CHANNEL_ID = "16769";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Streak", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
          NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.fire_notify)
            .setContentTitle(streakMsg.get(randomIndex))
            .setContentText(streakDesc.get(randomIndex))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(streakDesc.get(randomIndex)))
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_MAX);
          // The premium worker uses the same id 1, so a streak reminder replaces a visible premium
          // notification, and the reverse.
          int MY_NOTIFICATION_ID = 1;
          notificationManager.notify(MY_NOTIFICATION_ID, mBuilder.build());
            try {
                String language = Locale.getDefault().getLanguage();
                Bundle eventBundle = new Bundle();
                eventBundle.putString("language", language);
                // The event name differs from "premiumNotifyShown", so the two kinds of
                // notification can be counted apart.
                FirebaseAnalytics.getInstance(context).logEvent("streakNotifyShown", eventBundle);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
