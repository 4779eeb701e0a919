/*
 * Turns incoming Firebase data messages into system notifications that open the splash screen with
 * the message's link. onMessageReceived filters on a "link" key, the user's "notification"
 * preference and the POST_NOTIFICATIONS permission. showNotification then reads the title, body,
 * id, channel and image from the data map. Without an image the notification is posted at once;
 * with one, Glide fetches the bitmap asynchronously and its callback posts a big-picture
 * notification, falling back to a plain one when loading fails. Each showNotification call also
 * logs a "notificationShown" analytics event tagged with the saved language.
 */
package com.ixnonor.crafts;

import android.app.Notification;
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jump.rope.training.R;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the bitmap from the most recent successful image load; it is shared by all messages
     * this service instance handles, and the callback reads it right after assigning it.
     */
    Bitmap loadedBitmap=null;
    private void storeToken(String token){

    }
    /**
     * Runs for each incoming FCM message; every exception is caught and printed, so none leaves
     * this method.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data=remoteMessage.getData();

            boolean shownotification = false;
            try {
                // The "notification" flag lives in the preference file named after the package and
                // defaults to true, so users who never changed the setting still get
                // notifications; a read failure also falls back to true.
                shownotification = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
                shownotification = true;
            }
            // A message is shown only when its data has a "link" key, the preference is on and the
            // permission is granted; a message without "link" is dropped even if it has a title.
            if (data.containsKey("link") && shownotification &&  ContextCompat.checkSelfPermission(MyFirebaseMessagingService.this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED &&
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("notification", true) ) {

                showNotification(remoteMessage);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Logs that the token was refreshed, without printing its value, and passes the token to
     * storeToken.
     */
    @Override
    public void onNewToken(String s) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");

            storeToken(s);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds an id from day of month, hour, minute and second. For example, day 31 at 23:59:59
     * gives "31235959", far below Integer.MAX_VALUE, and "05093012" parses to 5093012. Because the
     * day is at least 01, the result is positive whenever formatting succeeds; it is 0 only if an
     * exception is caught.
     */
    public int generateNotificationId() {
        int id = 0;

        try {
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
            // Format the current time.

            id = Integer.parseInt(simpleDateFormat.format(now));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Each lookup below sits in its own try, so a missing or malformed key leaves only that field
     * at its default instead of aborting the notification.
     */
    private void showNotification(RemoteMessage remoteMessage) {

        try {

            Map<String, String> data = remoteMessage.getData();
            try {
                Log.e("datanotify", data + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = "";
            String text = "";
            // When a notification payload is present, only its title is used and the text stays
            // empty, so the body appears only for data-only messages; a missing "title" or "body"
            // makes toString throw on null, and the empty default is kept.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                try {
                    title = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    text = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String messagend = text;
            String link = "";

            try {
                link = data.get("link").toString();
                // Percent-decodes the link, e.g. "a%2Fb" becomes "a/b"; the one-argument
                // URLDecoder.decode uses the platform default charset.
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }


            int notifyID = 0;

            try {
                // An "id" key lets the sender pick the id, so a later message with the same id
                // replaces the earlier notification; a non-numeric value leaves 0 and falls
                // through to the time-based id.
                if (data.containsKey("id")) {
                    notifyID = Integer.parseInt(data.get("id").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Zero or a negative id is replaced with the time-based one; if that fails too,
            // notifyID stays 0 and is still used for notify.
            if (notifyID <= 0) {
                try {
                    notifyID = generateNotificationId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Boolean displaymessage = false;

            try {
                if (data.get("displaytitle") != null) {
                    // Only the exact string "1" sets displaymessage; any other value or a missing
                    // key leaves it false.
                    displaymessage = data.get("displaytitle").toString().equals("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            String channel = "Others";
            try {

                // Links containing "article" go to the "BeautyTips" channel and all others to
                // "Others"; on Android 8 and later, the channel id must already be registered for
                // the notification to appear.
                if (link.contains("article")) {
                    channel = "BeautyTips";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent;

            // The splash screen receives the decoded link and the final id as extras; NEW_TASK is
            // needed because a service has no task of its own, and CLEAR_TOP finishes any
            // activities above an existing SplashScreen.
            intent = new Intent(this, SplashScreen.class);
            intent.putExtra("link", link + "");
            intent.putExtra("notifyID", notifyID);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is the low 28 bits of the clock, so it is non-negative and usually
            // differs per message; with equal codes, FLAG_UPDATE_CURRENT would overwrite the
            // extras of an earlier pending notification, and tapping it would open the newer link.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // One-element arrays let the anonymous Glide callback reassign these holders, because
            // captured locals must be effectively final.
            NotificationCompat.Builder[] notificationBuilder = new NotificationCompat.Builder[1];

            RemoteViews[] contentView = new RemoteViews[1];

            String packageName = getPackageName();
            RemoteViews views = new RemoteViews(packageName, R.layout.notification_large);
            if (displaymessage) {
                views.setTextViewText(R.id.notification_message, title);
                views.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }
            contentView[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
            contentView[0].setTextViewText(R.id.content_title, title);

            if (!messagend.equals("")) {
                contentView[0].setTextViewText(R.id.content_text, messagend);
            }


            String imageurl = "";

            // This try wraps the whole image branch; any synchronous failure in it jumps to the
            // catch at the end, which still posts a plain notification.
            try {

                if (data.get("image") != null) {
                    imageurl = data.get("image").toString();

                    // drop the query string from the image url
                    if (imageurl.contains("?")) {
                        // "img.jpg?w=200" splits into "img.jpg" and "w=200", and the first part is
                        // kept; a value starting with "?" leaves an empty string, which takes the
                        // plain branch below.
                        String[] temparray = imageurl.split("\\?");
                        if (temparray.length >0) {
                            if (temparray[0] != null)
                                imageurl = temparray[0];
                        }
                    }

                    Log.e("datanotify", imageurl + " ");

                    // With no usable URL, the notification is posted at once with the launcher
                    // bitmap as the large icon and no picture.
                    if (imageurl==null || imageurl.equals("")){
                        Log.d("datanotify", "4");
                        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher1);
                        notificationBuilder[0] = new NotificationCompat.Builder(this, channel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(title).setContentText(messagend)
                                .setLargeIcon(largeIcon).setAutoCancel(true).setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID, notificationBuilder[0].build());
                    } else {
                        // Final copies are needed because title, channel and notifyID are
                        // reassigned above and cannot be captured by the anonymous callback
                        // directly.
                        final String notificationTitle = title;
                        final String notificationChannel = channel;
                        final int notificationId = notifyID;

                        // Glide loads asynchronously, so this method goes on to log its analytics
                        // event before the picture arrives, and exceptions thrown inside the
                        // callbacks never reach the enclosing catch; asBitmap decodes a single
                        // static frame even from animated sources.
                        Glide.with(getApplicationContext())
                                .asBitmap() // This ensures static image
                                .load(imageurl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            Log.e("datanotify", "onResourceReady ");

                                            // On successful load
                                            loadedBitmap = resource;
                                            try {
                                                Log.e("datanotify", "after loading ");

                                                if (loadedBitmap != null) {
                                                    views.setImageViewBitmap(R.id.notification_img, loadedBitmap);
                                                } else {
                                                    views.setViewVisibility(R.id.notification_img, View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            try {

                                                Bitmap mutableBitmap = loadedBitmap.copy(loadedBitmap.getConfig(), true);

                                                if (loadedBitmap != null) {
                                                    try {
                                                        contentView[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                        contentView[0].setTextViewText(R.id.content_title, notificationTitle);

                                                        if (!messagend.equals("")) {
                                                            contentView[0].setTextViewText(R.id.content_text, messagend);
                                                            contentView[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Log.d("datanotify", "getCircleBitmap is null");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            // If no bitmap was stored, a plain notification is
                                            // posted and the callback returns before reaching the
                                            // big-picture path.
                                            if (loadedBitmap == null) {
                                                Log.d("datanotify", "3");
                                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher1);
                                                notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(messagend).setLargeIcon(largeIcon)
                                                        .setAutoCancel(true).setSound(defaultSoundUri)
                                                        .setContentIntent(pendingIntent);

                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                Notification notification = notificationBuilder[0].build();
                                                // Only the notify call is handed to a new thread;
                                                // the Notification itself is built beforehand on the
                                                // callback thread.
                                                new Thread(()->{
                                                    notificationManager.notify(notificationId, notification);
                                                }).start();

                                                return;

                                            }

                                            try {
                                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher1);

                                                // The downloaded picture becomes the expanded
                                                // BigPictureStyle content, while the launcher icon
                                                // stays as the collapsed large icon.
                                                notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(messagend).setLargeIcon(largeIcon)
                                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                        .setAutoCancel(true).setSound(defaultSoundUri)
                                                        .setContentIntent(pendingIntent);



                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                Notification notification = notificationBuilder[0].build();
                                                new Thread(()->{
                                                    notificationManager.notify(notificationId, notification);
                                                }).start();

                                                return;


                                            } catch (Exception e) {
                                                // If decoding the launcher icon or building throws,
                                                // the same big-picture notification is retried
                                                // without a large icon.
                                                try {
                                                    Log.d("datanotify", "2: " + e.getMessage());
                                                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(messagend)
                                                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                            .setAutoCancel(true).setSound(defaultSoundUri)
                                                            .setContentIntent(pendingIntent);

                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                    Notification notification = notificationBuilder[0].build();
                                                    new Thread(()->{
                                                        notificationManager.notify(notificationId, notification);
                                                    }).start();

                                                    return;
                                                }catch (Exception e1){
                                                    e1.printStackTrace();
                                                }

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        // Optional: clear previous resource or do nothing
                                    }

                                    // When the download or decode fails, the same id gets a plain
                                    // notification with the launcher icon, so the message still
                                    // appears without its picture; here notify runs directly on
                                    // the callback thread.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try {

                                            Log.d("datanotify", "on load failed normal notifiation");
                                            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher1);

                                            notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(messagend)
                                                    .setLargeIcon(largeIcon).setAutoCancel(true).setSound(defaultSoundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(notificationId, notificationBuilder[0].build());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }
                } else {
                    // A message without an "image" key comes here and is posted immediately
                    // without a picture.
                    Log.d("datanotify", "5");
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher1);
                    notificationBuilder[0] = new NotificationCompat.Builder(this, channel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(title).setContentText(messagend)
                            .setLargeIcon(largeIcon).setAutoCancel(true).setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, notificationBuilder[0].build());
                }

            } catch (Exception e) {
                // Retries a plain notification with the same id after a synchronous failure in the
                // image branch; if that also throws, only the stack traces are printed.
                try{
                        Log.d("datanotify", "6");
                        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher1);
                        notificationBuilder[0] = new NotificationCompat.Builder(this, channel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(title).setContentText(messagend)
                                .setLargeIcon(largeIcon).setAutoCancel(true).setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID, notificationBuilder[0].build());


                }catch (Exception e1){
                    e1.printStackTrace();
                }
                e.printStackTrace();

            }
            try {
                // Logged once per call, whichever branch ran and whether or not posting succeeded,
                // using the "languageset" preference or "en" when it is unset.
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                mFirebaseAnalytics.logEvent("notificationShown", params);

            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
