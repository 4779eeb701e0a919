/*
 * Handles a broadcast that carries a "referrer" extra. When the referrer holds a utm_source
 * marker, it strips the marker, builds a device id from the clock and a random number, and asks
 * AppConfig to build its parameters. In every case that gets past the referrer check, it then
 * hands the same intent to the Play Services campaign receiver.
 */
package com.ixnonor.crafts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.AppConfig;

import java.util.Random;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // A missing extra leaves referrer null, so the contains check below throws; the outer
            // catch absorbs it, and the forward to CampaignTrackingReceiver is skipped as well.
            String referrer = intent.getStringExtra("referrer");

            AppConfig appConfig = null;
            try {
                appConfig = new AppConfig(context, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (referrer.contains("utm_source=") || referrer.contains("utm_source%3D")) {

                // Both the plain and the percent-encoded form of the key are removed, so
                // "utm_source%3Dnews" becomes "news".
                referrer = referrer.replace("utm_source=", "");
                referrer = referrer.replace("utm_source%3D", "");

                try {
                    String id = "";
                    long tsLong = System.currentTimeMillis() / 1000;
                    id = Long.valueOf(tsLong).toString();

                    try {

                        Random random = new Random();
                        // nextInt(18001) yields 0 to 18000, so the suffix is 2000 to 20000;
                        // seconds 12345 with suffix 2500 give the id "123452500".
                        int random_int = random.nextInt(18001) + 2000;
                        id += random_int;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String encoded_url_string = "http://referrals.example/referral/referral.php";
                    encoded_url_string += "?devid=" + id + "&src=" +
                            referrer;


                    try {
                        appConfig.buildParams(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            new CampaignTrackingReceiver().onReceive(context, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
