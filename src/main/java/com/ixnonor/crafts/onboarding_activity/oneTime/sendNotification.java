/*
 * A broadcast receiver that posts a one-time discount notification. The first delivery only sets
 * "alarmring" to true. Later deliveries post the notification when the offer has not been viewed,
 * "appOpenedtime" is below 2, POST_NOTIFICATIONS is granted and the "notification" preference is
 * on. The discount shown comes from two stored prices. Tapping the notification opens MainActivity
 * with a "fromOneTimeNotifiacation" extra.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.DecimalFormat;
import java.util.Locale;

import jump.rope.training.R;

public class sendNotification extends BroadcastReceiver {
    /**
     * Assigned at the start of onReceive and read by sendOneTimeNotification, so that method
     * depends on onReceive running first.
     */
    SharedPreferences preferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        String premiumDiscount = context.getString(R.string.premium_discount);
        Log.d("calendartime" ,preferences.getInt("appOpenedtime" ,0)+" number from the class "+preferences.getBoolean("alarmring" ,false)+" premium discount : "+premiumDiscount+" , locale: "+ Locale.getDefault().getLanguage());
        // The first delivery only arms the flag, so the notification can appear no earlier than
        // the second delivery.
        if(preferences.getBoolean("alarmring",false)){
            if(!preferences.getBoolean("onTimeOfferViewed",false) && preferences.getInt("appOpenedtime", 0) < 2){
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    if(preferences.getBoolean("notification",true))
                        sendOneTimeNotification(context);
                }
            }
        }else{
            preferences.edit().putBoolean("alarmring",true).apply();
        }
    }

    private void sendOneTimeNotification(Context context) {
        Log.d("calendartime" ,"sendOneTimeNotification is inside sendingNotification " );

        try{
            String title = context.getString(R.string.get_it_now);
            String premiumDiscount = context.getString(R.string.premium_discount);
            String monthlyPrice = preferences.getString("actualIntroprice","37");
            String yearlyPrice = preferences.getString("actualmonthprice","100");
            // This gives the intro price as a percentage of the monthly price. With the defaults
            // "37" and "100" the result is 37.0. A price string that can't be parsed throws here,
            // and the outer catch then skips the notification.
            double percentage = (monthlyPrice!=null ? Double.parseDouble(monthlyPrice) : 10)/(yearlyPrice!=null ? Double.parseDouble(yearlyPrice) : 100) * 100;
            int percentageInt = 10;
            try {
                // The discount is the remainder from 100; for 37.0 that is 100 − 37 = 63.
                percentageInt = 100 - (int) Math.round(percentage);
            }catch (Exception ex){
                percentageInt = 10;
                ex.printStackTrace();
            }
            // A negative result, where the intro price is above the monthly price, is flipped. For
            // example, 150/100 gives 150, then −50, then 50. Equal prices give 0, which becomes
            // 84.
            if(percentageInt <= 0){
               percentageInt =  percentageInt* (-1);
               if(percentageInt == 0){
                   percentageInt =84;
               }
            }else if(percentageInt > 99){
                percentageInt =84;
            }
            // The "00" pattern pads to two digits, so 5 shows as "05".
            DecimalFormat formatter = new DecimalFormat("00");
            String formatted = formatter.format(percentageInt);
            if(premiumDiscount!=null){
                // Each occurrence of "10" in the resource text is replaced with the computed
                // value.
                premiumDiscount = premiumDiscount.replace("10" ,formatted);
            }

            String message =premiumDiscount;

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intentActivity = new Intent(context, MainActivity.class);
            intentActivity.putExtra("fromOneTimeNotifiacation",true);

            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on top of the task is reused
            // and gets the intent instead of a new instance starting.
            intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent with request
            // code 100. FLAG_IMMUTABLE is required when targeting Android 12 and later.
            PendingIntent pendingIntentActivity =
                    PendingIntent.getActivity(context , 100 , intentActivity,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String NOTIFICATION_CHANNEL_ID = "1012";
            String channelName = "Notification";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. Creating an existing channel again does not
            // change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                if (notificationManager != null) {
                    NotificationChannel notificationChannel = new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID, channelName, importance);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // small icon drawable resource
            int smallIconRes = R.drawable.ic_stat_name;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(smallIconRes)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntentActivity)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // The fixed id 1 means a repeat replaces the earlier notification rather than adding a
            // second one.
            notificationManager.notify(1, builder.build());

            try {
                Bundle params = new Bundle();
                // The language is read from "languageset", not the "lang" key.
                params.putString("language",context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("oneTimeNotificationSend",params);

            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            // Any failure, including a bad stored price, leaves the user with no notification.
            e.printStackTrace();
        }

    }
}
