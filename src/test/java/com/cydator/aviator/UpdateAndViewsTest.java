/*
 * Covers DownloadUpdate, push notifications from MyFirebaseMessaging, the custom gradient and arc
 * views, and the TimeLeft texts. The download tests store a SettingModel through
 * Common.saveSetting, start DownloadUpdate, set install permission and the Wi-Fi state on shadows,
 * and serve the APK from a local HttpServer. Because progress and failures arrive asynchronously,
 * they wait with await, which polls the main looper. The view tests measure, lay out and draw into
 * a canvas, then check the paint's shader or the arcs that ShadowCanvas recorded.
 */
package com.cydator.aviator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cydator.aviator.common.Common;
import com.cydator.aviator.common.TimeLeft;
import com.cydator.aviator.customUI.GradientTextView;
import com.cydator.aviator.customUI.YellowLightColor;
import com.cydator.aviator.model.SettingModel;
import com.cydator.aviator.notificationSystem.MyFirebaseMessaging;
import com.cydator.aviator.withdraw.ArcProgressBar;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class UpdateAndViewsTest extends AppTest {

    /**
     * The toast that ends a download whose file is rejected. The first test waits for it.
     */
    private static final String NOT_VERIFIED = "Update could not be verified. Please try again.";

    /**
     * The screen later shows the version "2.0.1", the date and the notes, and downloads from link.
     * The other arguments only have to build a valid model.
     */
    private static void saveUpdate(String link) {
        SettingModel setting = new SettingModel("t", "m", "d", 9, "2.0.1", link, "12 May 2025", "Faster rounds", true,
                100, true, true, true);
        Common.saveSetting(RuntimeEnvironment.getApplication(), setting);
    }

    /** Leaves the screen's device with only a Wi-Fi network in the given state. */
    private static void network(Context screen, NetworkInfo.State wifi) {
        // Clearing TYPE_MOBILE makes the outcome depend only on Wi-Fi. The DetailedState follows
        // the State, so either kind of check gives the same answer.
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        NetworkInfo.DetailedState detailed = wifi == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi));
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles once before the first check, so a condition already met by queued work passes
        // without sleeping. Each 20 ms sleep lets server and download threads progress, and the
        // next idle runs the callbacks they posted.
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }


    @Test
    public void downloadFetchesTheUpdateWithProgressAndRejectsAnUnsignedApk() throws Exception {
        // Port 0 picks a free port. The handler declares 2048 bytes, sends 1024 and then blocks on
        // the latch, which holds the screen at exactly 50% until the test releases the rest. All
        // the bytes are zeros, so the finished file cannot be a valid APK.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch rest = new CountDownLatch(1);
        server.createContext("/aviator.apk", exchange -> {
            exchange.sendResponseHeaders(200, 2048);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1024]);
            out.flush();
            try {
                rest.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(new byte[1024]);
            out.close();
        });
        server.start();
        try {
            saveUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/aviator.apk");
            Application app = RuntimeEnvironment.getApplication();
            // With install permission granted, the click starts the download instead of opening
            // settings.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            DownloadUpdate screen = start(DownloadUpdate.class);
            network(screen, NetworkInfo.State.CONNECTED);
            assertEquals("2.0.1", text(screen, R.id.version_code));
            assertEquals("12 May 2025", text(screen, R.id.version_date));
            assertEquals("Faster rounds", text(screen, R.id.whats_new));
            View progressLayout = screen.findViewById(R.id.download_progress_layout);
            assertEquals(View.GONE, progressLayout.getVisibility());

            screen.findViewById(R.id.download_now).performClick();
            await(() -> "50%".equals(text(screen, R.id.progress_txt)));
            assertEquals(View.VISIBLE, progressLayout.getVisibility());

            // A second click during the download only toasts. Back opens the update popup instead
            // of finishing the screen, and cancel closes the popup while the download keeps going.
            screen.findViewById(R.id.download_now).performClick();
            assertEquals("Download in progress. Please wait.", ShadowToast.getTextOfLatestToast());
            screen.onBackPressed();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            assertNotNull(popup.findViewById(R.id.update));
            assertFalse(screen.isFinishing());
            popup.findViewById(R.id.cancel).performClick();

            // Releasing the rest completes the 2048 bytes. Verification then fails, the file is
            // deleted, the button and progress text reset, and no installer activity starts.
            rest.countDown();
            await(() -> NOT_VERIFIED.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(screen.getExternalFilesDir(null), "aviator.apk").exists());
            assertEquals("Download Now", text(screen, R.id.btn_txt));
            assertEquals("0%", text(screen, R.id.progress_txt));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Counting down again means a failed assertion never leaves the handler blocked for
            // its 10 s wait.
            rest.countDown();
            server.stop(0);
        }
    }

    @Test
    public void downloadNeedsInstallPermissionAndNetworkAndRecoversFromAnUnreachableLink() throws Exception {
        // Port 1 normally refuses connections, which gives an unreachable link.
        saveUpdate("http://127.0.0.1:1/aviator.apk");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        DownloadUpdate screen = start(DownloadUpdate.class);
        network(screen, NetworkInfo.State.CONNECTED);

        // Without install permission, the click opens the unknown-app-sources settings for this
        // package. It shows no toast and starts no download.
        screen.findViewById(R.id.download_now).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.cydator.aviator", settings.getDataString());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With the permission granted but Wi-Fi disconnected and mobile cleared, the click only
        // toasts and opens no dialog.
        network(screen, NetworkInfo.State.DISCONNECTED);
        screen.findViewById(R.id.download_now).performClick();
        idle();
        assertEquals("Please connect internet", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        network(screen, NetworkInfo.State.CONNECTED);
        screen.findViewById(R.id.download_now).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        await(() -> !wait.isShowing());
        // The one toast counted is the earlier connection toast, so the failed connection adds
        // none. The wait dialog closes and the button label goes back to "Download Now".
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Download Now", text(screen, R.id.btn_txt));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dataMessagePostsNotificationOpeningMainAndHighSoundRaisesVolume() {
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is set to 2 first, so a later raise to the maximum can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

        Map<String, String> data = new HashMap<>();
        data.put("title", "Round bonus");
        data.put("message", "Play now");
        // The image URL cannot be fetched, yet the notification is still posted with its title and
        // text.
        data.put("image", "http://127.0.0.1:1/x.png");
        service.onMessageReceived(new RemoteMessage(data));

        // It is posted under id 1, and its content intent opens MainActivity. With no sound key,
        // the volume stays at 2.
        Notification posted = shadowOf(manager).getNotification(1);
        assertNotNull(posted);
        assertEquals("Round bonus", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play now", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A second message with sound "high" replaces the notification under the same id 1, so the
        // count stays at 1, and sets music volume to the stream maximum.
        data.put("title", "Loud");
        data.put("sound", "high");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Loud", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Width 0 skips measure and layout, so the view draws at its current, unlaid-out size.
     * Otherwise EXACTLY specs force the given size. The bitmap is a fixed 400x200, because only
     * the recorded canvas calls are inspected.
     */
    private static ShadowCanvas draw(View view, int width, int height) {
        if (width > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void gradientTextOnceSizedAndArcProgressClampedToMax() {
        Context context = RuntimeEnvironment.getApplication();
        // Both views draw once at zero size and get no shader. Drawing again at 300x80 installs a
        // LinearGradient, so the shader depends on having a real size.
        TextView[] views = {new YellowLightColor(context), new GradientTextView(context)};
        for (TextView view : views) {
            view.setText("1.50x");
            draw(view, 0, 0);
            assertNull(view.getPaint().getShader());
            draw(view, 300, 80);
            assertTrue(view.getClass().getSimpleName(), view.getPaint().getShader() instanceof LinearGradient);
        }

        // Progress 50 draws two arcs starting at 180°: a 180° track and a 90° fill. That fits a
        // sweep of progress/100*180, so 50 gives 90. Progress 250 is clamped to the maximum,
        // giving the full 180.
        ArcProgressBar arc = new ArcProgressBar(context, null);
        arc.setProgress(50);
        ShadowCanvas canvas = draw(arc, 300, 200);
        assertEquals(2, canvas.getArcPaintHistoryCount());
        assertEquals(180f, canvas.getDrawnArc(0).startAngle, 0.01f);
        assertEquals(180f, canvas.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(180f, canvas.getDrawnArc(1).startAngle, 0.01f);
        assertEquals(90f, canvas.getDrawnArc(1).sweepAngle, 0.01f);
        arc.setProgress(250);
        assertEquals(180f, draw(arc, 300, 200).getDrawnArc(1).sweepAngle, 0.01f);
    }

    @Test
    public void timeLeftTexts() {
        // With at least a day left, the counts show days, hours and minutes, and "day" becomes
        // "days" from 2. Below a day they show hours, minutes and seconds with minutes and seconds
        // padded to two digits. timeDayCount drops the smallest unit. For example, oneDay is
        // 90061000 ms, which gives "1 day 1h 01m" or "1 day 1h".
        long second = 1000, minute = 60 * second, hour = 60 * minute, day = 24 * hour;
        long oneDay = day + hour + minute + second;
        long twoDays = 2 * day + 3 * hour + 15 * minute;
        long underDay = hour + 2 * minute + 3 * second;
        assertEquals("1 day 1h 01m left", TimeLeft.timeAllCount(oneDay));
        assertEquals("2 days 3h 15m left", TimeLeft.timeAllCount(twoDays));
        assertEquals("1h 02m 03s left", TimeLeft.timeAllCount(underDay));
        assertEquals("0h 00m 00s left", TimeLeft.timeAllCount(0));
        assertEquals("1 day 1h 01m left", TimeLeft.allTime(oneDay));
        assertEquals("2 days 3h 15m left", TimeLeft.allTime(twoDays));
        assertEquals("5h 40m 09s left", TimeLeft.allTime(5 * hour + 40 * minute + 9 * second));
        assertEquals("1 day 1h left", TimeLeft.timeDayCount(oneDay));
        assertEquals("2 days 3h left", TimeLeft.timeDayCount(twoDays));
        assertEquals("1h 02m left", TimeLeft.timeDayCount(underDay));
        assertEquals("23h 59m left", TimeLeft.timeDayCount(day - second));

        // getDHMTime takes an absolute time and measures from the current clock. Past times clamp
        // to zero, and leftover seconds are dropped, so now + 3d 4h 30s reads "3d 4h 0m".
        long now = System.currentTimeMillis();
        assertEquals("0d 0h 0m", TimeLeft.getDHMTime(now));
        assertEquals("0d 0h 0m", TimeLeft.getDHMTime(now - 5 * day));
        assertEquals("0d 2h 5m", TimeLeft.getDHMTime(now + 2 * hour + 5 * minute + 30 * second));
        assertEquals("3d 4h 0m", TimeLeft.getDHMTime(now + 3 * day + 4 * hour + 30 * second));
    }
}
