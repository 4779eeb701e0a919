/*
 * A WorkManager worker that posts one randomly chosen premium-upgrade notification on each run,
 * but only for users without a purchase. doWork acts only when none of the four purchase flags is
 * set, premiumTaken is false, POST_NOTIFICATIONS is granted and the notification setting is on; it
 * then calls sendPremiumNotification. That method picks one index into paired title and message
 * lists and builds a notification that opens MainActivity with the premium extra. It posts the
 * notification under id 1 and logs an analytics event. doWork returns success on every run, even
 * when it catches an exception.
 */
package com.ixnonor.crafts.work_manager;

import android.Manifest;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import jump.rope.training.R;

public class WmPremiumNewNotify extends Worker {
    /**
     * Set on each doWork call and read only within that call.
     */
    SharedPreferences prefs;
    public WmPremiumNewNotify(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void sendPremiumNotification(Context context) {
        try{
            Log.d("ewofjaowo" , " sendNotification ");
            // Titles and messages are parallel lists: one index selects both, so the two lists
            // must stay the same length.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> messages = new ArrayList<>();
            titles.add(0, "Exclusive premium offer\uD83D\uDCAB");
            titles.add(1, "Limited time offer\uD83D\uDD14");
            titles.add(2, "Unlock everything\uD83D\uDD13");
            titles.add(3, "Flash offer\u26A1");
            titles.add(4, "Buy premium now\u2728");
            titles.add(5, "Unlock premium \uD83D\uDD13");
            titles.add(6, "Ready to go premium\u2753");
            titles.add(7, "Go premium and level up!");
            titles.add(8, "Discover more! Get premium now!!");
            titles.add(9, "Get a premium add-on now");
            titles.add(10, "Time to upgrade? Go Premium!");
            titles.add(11, "Limited offer! Go Premium");
            titles.add(12, "Don't miss out. Upgrade now!");
            titles.add(13, "Go Pro for exclusive access!");
            titles.add(14, "Pro access! Tap to upgrade");
            titles.add(15, "Exclusive access? Go Premium!");
            titles.add(16, "Join the premium club today!");

            messages.add(0, "Grab the best premium offers before it ends.");
            messages.add(1, "Best premium deals of the day ends soon.");
            messages.add(2, "Grab our limited offer soon.");
            messages.add(3, "Hurry up to get the best premium plans.");
            messages.add(4, "Experience more exclusive benefits.");
            messages.add(5, "Hurry up! Special premium offer ends soon.");
            messages.add(6, "Upgrade now to unlock all workouts.");
            messages.add(7, "Unlock the best of the best. Upgrade to premium now!");
            messages.add(8, "Don't wait, upgrade to premium for limitless perks today!");
            messages.add(9, "Upgrade today for premium perks. Don't settle for less!");
            messages.add(10, "Access premium perks, upgrade now for exclusive privileges");
            messages.add(11, "Don't miss out on exclusive perks: Upgrade to premium!");
            messages.add(12, "Get premium today for unparalleled privileges and benefits!");
            messages.add(13, "Elevate your game! Upgrade to premium and unlock rewards!");
            messages.add(14, "Don't wait! Upgrade now for exclusive benefits and more!");
            messages.add(15, "Supercharge your play! Get premium rewards.");
            messages.add(16, "Upgrade to premium and enjoy elite benefits!");

            Random random = new Random();
            // The index is drawn from the 17 titles, so it lies between 0 and 16.
            int index = random.nextInt(titles.size());
            Log.d("ewofjaowo" , " random no: "+index);

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intentQuote=null;
            intentQuote = new Intent(context, MainActivity.class);
            intentQuote.putExtra("fromCardView","fromCardNotifyPremium");
            intentQuote.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Same request code (100) and same target activity as OnboardingNotifications; extras
            // do not count when intents are matched, so both workers share one PendingIntent, and
            // FLAG_UPDATE_CURRENT overwrites its extras.
            PendingIntent notifyPendingQuote = PendingIntent.getActivity(
                    context,
                    100,
                    intentQuote,
                   PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            // A different channel from the onboarding notifications, so the user can turn the two
            // off separately.
            String CHANNEL_ID = "16465";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"Notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.premium_notify_icon)
                    .setContentTitle(titles.get(index))
                    .setContentText(messages.get(index))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(index)))
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setContentIntent(notifyPendingQuote)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // The fixed id 1 means each run replaces the previous premium notification instead of
            // adding another.
            notificationManager.notify(1, notificationBuilder.build());
            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("premiumNewNotifyShown",params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("ewofjaowo" , " sendNotification error: "+e.getMessage());
            e.printStackTrace();
        }
        }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d("ewofjaowo" , " doWork ");
        try {
            prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            // Any purchase flag set means nothing is posted; all the work happens in the else
            // branch.
            if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed",false) || prefs.getBoolean("ConsumablePremiumFullApp",false)) {
            }else {
                Log.d("ewofjaowo" , " else :"+prefs.getBoolean("premiumTaken", false));
                if (!prefs.getBoolean("premiumTaken", false)) {
                    Log.d("ewofjaowo" , " premiumTaken ");
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                            && prefs.getBoolean("notification",true)) {
                        sendPremiumNotification(getApplicationContext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is returned even after a caught exception, so WorkManager does not retry a
        // failed run.
        return ListenableWorker.Result.success();
    }

}
