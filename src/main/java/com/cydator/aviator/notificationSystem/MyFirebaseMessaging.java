/*
 * Turns incoming push messages into a high-priority notification, and can play the default
 * notification sound at full media volume. onMessageReceived first posts the notification through
 * sendNotification, which reads "title", "message" and "image" from the data payload. When "image"
 * is non-empty it downloads and decodes the bitmap synchronously for a big-picture layout. Then,
 * if "sound" equals "high", it raises the music stream to maximum, plays the sound through a
 * MediaPlayer, and restores the earlier volume in the completion callback. Every notification uses
 * id 1, so a new one replaces the last.
 */
package com.cydator.aviator.notificationSystem;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydator.aviator.MainActivity;
import com.cydator.aviator.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        final Map<String, String> data = remoteMessage.getData();
        // Runs before any sound work, so a slow image download delays the sound until the
        // notification is posted.
        sendNotification(data);

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume is captured before any change so that the completion listener can put it
        // back.
        final int original = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // set higher
        if(data.get("sound") != null && data.get("sound").equals("high")){
            // Raises the volume only when it is below maximum. Otherwise the later restore just
            // sets the same value again.
            if(original < max) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
            }
        }

        MediaPlayer mp = null;
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mp = new MediaPlayer();
            mp.setDataSource(this, notification);

            // This listener fires only after start(), so it is the single place that both restores
            // the volume and releases the player for the "high" case.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // set back original
                    if(data.get("sound") != null && data.get("sound").equals("high")){
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, original, 0);
                    }
                    mp.release();
                }
            });

            mp.prepare();
            // Without "high" the player is prepared but never started, so nothing plays and it is
            // released at once.
            if(data.get("sound") != null && data.get("sound").equals("high")) {
                mp.start();
            } else {
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // mp is still null if getDefaultUri or the MediaPlayer constructor threw, so the guard
            // prevents a NullPointerException.
            if (mp != null) mp.release();
        }
    }

    private void sendNotification(Map<String, String> data) {

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
        // that opens MainActivity. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This channel id must match the channel created below on API 26+, or the notification is
        // dropped on those versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 1000, 300)
                .setSound(notificationSound)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setSmallIcon(R.mipmap.ic_launcher);

        try{

            String pictureUrl = data.get("image");
            // A missing or empty "image" skips the download and leaves the plain text layout.
            if(pictureUrl != null && !"".equals(pictureUrl)) {

                URL url = new URL(pictureUrl);
                // BitmapFactory.decodeStream returns null when the data is not an image, which
                // gives a big-picture style with no picture.
                InputStream in = url.openConnection().getInputStream();
                Bitmap bigPicture = BitmapFactory.decodeStream(in);
                in.close();
                builder.setStyle
                        (
                                new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bigPicture)
                                        .setSummaryText("MSL")
                        );

            }

        } catch(IOException e) {
            // A failed download is only logged, so the notification is still posted without the
            // picture.
            e.printStackTrace();
        }

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // SDK API 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Re-creating an existing channel id does not change its settings. On API 26+ the
            // channel's importance, lights and vibration apply instead of the builder's priority
            // and vibrate settings.
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), "MSL", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MSL");
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);


            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

            manager.createNotificationChannel(channel);
        }

        // The fixed id 1 means each new message overwrites the notification already shown rather
        // than adding another.
        manager.notify(1, builder.build());
    }

}
