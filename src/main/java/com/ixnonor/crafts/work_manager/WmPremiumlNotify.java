/*
 * A WorkManager worker that posts one randomly chosen upsell notification, unless stored flags
 * show the user already has premium access. doWork opens the SharedPreferences file named after
 * the package. It checks five ownership flags, the POST_NOTIFICATIONS permission and the
 * "notification" setting, and only then calls showPremiumNotification. That method picks a title
 * and description pair, records "PremiumBuyFrom" in the same preferences, creates the channel on
 * API 26 and later, posts the notification and logs an analytics event. Exceptions are printed and
 * swallowed, and doWork always reports success, so WorkManager never retries or backs off.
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

public class WmPremiumlNotify extends Worker {
    /**
     * Assigned at the start of doWork and read again by showPremiumNotification to write
     * "PremiumBuyFrom", so that method depends on doWork having run first.
     */
    SharedPreferences preferences;
    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @NonNull
    @Override
    public Result doWork() {
        try {
            preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            // A true value in any one of the five flags suppresses the notification. Keys that
            // were never written default to false, so a fresh install counts as non-premium.
            if (!preferences.getBoolean("purchased", false) && !preferences.getBoolean("monthlySubscribed", false) && !preferences.getBoolean("sixMonthSubscribed", false) && !preferences.getBoolean("ConsumablePremiumFullApp", false) && !preferences.getBoolean("premiumTaken", false)) {
                boolean isNotificationPermissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                // The key defaults to true, so users who never changed the setting get
                // notifications. WmStreakNotify reads the same key, so this one setting gates both
                // workers.
                boolean isPremiumNotificationEnabled = preferences.getBoolean("notification", true);

                if (isNotificationPermissionGranted && isPremiumNotificationEnabled) {
                    showPremiumNotification(getApplicationContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, so a failed run is treated like a finished one.
        return Result.success();
    }

    private void showPremiumNotification(Context context) {
        try {
            // The two lists run in parallel: entry i of premiumMsg is the title for description i
            // of premiumDesc. Both must keep the same size, because one index drawn from
            // premiumMsg is used to read both lists.
            ArrayList<String> premiumMsg = new ArrayList<String>();
            ArrayList<String> premiumDesc = new ArrayList<String>();

            premiumMsg.add(0,"Go premium and level up!");
            premiumDesc.add(0,"Unlock the best of the best. Upgrade to premium now!");

            premiumMsg.add(1,"Discover more! Get premium now!!");
            premiumDesc.add(1,"Don't wait, upgrade to premium for limitless perks today!");

            premiumMsg.add(2,"Get a premium add-on now");
            premiumDesc.add(2,"Upgrade today for premium perks. Don't settle for less!");

            premiumMsg.add(3,"Time to upgrade? Go Premium!");
            premiumDesc.add(3,"Access premium perks, upgrade now for exclusive privileges");

            premiumMsg.add(4,"Limited offer! Go Premium");
            premiumDesc.add(4,"Don't miss out on exclusive perks: Upgrade to premium!");

            premiumMsg.add(5,"Don't miss out. Upgrade now!");
            premiumDesc.add(5,"Get premium today for unparalleled privileges and benefits!");

            premiumMsg.add(6,"Go Pro for exclusive access!");
            premiumDesc.add(6,"Elevate your game! Upgrade to premium and unlock rewards!");

            premiumMsg.add(7,"Pro access! Tap to upgrade");
            premiumDesc.add(7,"Don't wait! Upgrade now for exclusive benefits and more!");

            premiumMsg.add(8,"Exclusive access? Go Premium!");
            premiumDesc.add(8,"Supercharge your play! Get premium rewards.");

            premiumMsg.add(9,"Join the premium club today!");
            premiumDesc.add(9,"Upgrade to premium and enjoy elite benefits!");

            try {
                // Tags any later purchase as coming from this notification. It is written before
                // posting, so it stays set even if posting fails. Its own try lets the
                // notification go out if the write throws.
                preferences.edit().putString("PremiumBuyFrom", "PremiumBuyFromPremiumNotify").apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Random random = new Random();
            // With ten entries, nextInt(10) yields 0 to 9. For example, 7 shows "Pro access! Tap
            // to upgrade" with the description at index 7.
            int randomIndex = random.nextInt(premiumMsg.size());
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = PremiumLauncher.buildPendingIntent(context);

            // The streak worker uses a different channel id, so each kind of notification has its
            // own channel and its own user settings.
            final String CHANNEL_ID = "16463";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26. Creating one whose id already exists does not reset
            // the importance the user chose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // BigTextStyle repeats the description so the expanded notification shows all of it.
            // PRIORITY_MAX matters only below API 26, where channel importance does not apply.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.premium_notify_icon)
                    .setContentTitle(premiumMsg.get(randomIndex))
                    .setContentText(premiumDesc.get(randomIndex))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(premiumDesc.get(randomIndex)))
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            // Posting again with id 1 replaces any notification this app is showing with that id.
            // WmStreakNotify also posts with id 1, so the two replace each other.
            final int MY_NOTIFICATION_ID = 1;
            notificationManager.notify(MY_NOTIFICATION_ID, mBuilder.build());
            try {
                // Logged only after notify returns. The inner try keeps an analytics failure from
                // reaching the outer catch.
                String language = Locale.getDefault().getLanguage();
                Bundle eventBundle = new Bundle();
                eventBundle.putString("language", language);
                FirebaseAnalytics.getInstance(context).logEvent("premiumNotifyShown", eventBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catches failures while building or posting the notification; they are printed and
            // not rethrown, so doWork still returns success.
            e.printStackTrace();
        }
    }
}
