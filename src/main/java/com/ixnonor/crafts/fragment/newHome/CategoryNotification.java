/*
 * Background WorkManager task that posts a big-picture notification for a category from its input
 * data. doWork reads "category", "short_description" and "imgurl", and calls
 * showCategoryNotification only if POST_NOTIFICATIONS is granted. The notification is posted from
 * Glide's image callback, so it appears only when an image URL is given and the download succeeds.
 * Tapping it opens MainActivity with a category link extra.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import jump.rope.training.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CategoryNotification extends Worker {
    public CategoryNotification(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        Log.d("categoryNotification", "in constructor");
    }

    /**
     * Sets up the tap intent, the channel and the launcher icon first, then hands posting to the
     * async image load, so this method returns before any notification exists.
     */
    private void showCategoryNotification(Context context, String category, String short_description, String imgurl){
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(2);
            Intent notificationActivityIntent = new Intent(context, MainActivity.class);
            // A null category is concatenated as the text "null".
            // MainActivity routes category links only under deeplink.example.
            notificationActivityIntent.putExtra("link", "http://deeplink.example/category/" + category);
            notificationActivityIntent.setFlags(603979776);
            // Request code 100 is shared by every notification from this worker.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, notificationActivityIntent, 201326592);
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance;
            // The channel exists only on API 26 and above. Creating it again with the same id on
            // each run is harmless, and the builder below uses that same "16969" id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "16969";
                CharSequence name = "Video Reminder";
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                manager.createNotificationChannel(channel);
            }
            final Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.ic_launcher1);
            // A null or empty imgurl skips posting entirely; a failed load only calls the
            // superclass, so no notification appears then either.
            if(imgurl != null && !imgurl.isEmpty()){
                Glide.with(getApplicationContext()).asBitmap().load(imgurl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {


                        try {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "16969")
                                    .setSmallIcon(R.drawable.video_player_ic)
                                    .setContentTitle(category)
                                    .setContentText(short_description)
                                    .setLargeIcon(icon)
                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(bitmap)).setAutoCancel(true).setSound(alarmSound).setContentIntent(pendingIntent).setPriority(0);
                            // The fixed id 169 makes each new category notification replace the
                            // previous one.
                            manager.notify(169, builder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            // Logged before the image callback runs, since Glide loads asynchronously.
            Log.d("enterLastPage", "notification endgame");
        } catch (Exception e) {
            Log.d("enterLastPage", "notification error: " + e.getMessage());
            e.printStackTrace();
        }
    }



    @Override
    public Result doWork() {
        Log.d("categoryNotification", "in do work");

        // Any of the three inputs is null when it is missing from the input data.
        String category = getInputData().getString("category");
        String short_description = getInputData().getString("short_description");
        String imgurl = getInputData().getString("imgurl");

        if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            showCategoryNotification(getApplicationContext(), category, short_description, imgurl);
        }
        // Success is returned even when permission is missing or the image load later fails, so
        // WorkManager does not retry.
        return Result.success();


    }
}
