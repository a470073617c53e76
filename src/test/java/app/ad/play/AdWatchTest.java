/*
 * Robolectric tests of the ad playback screens against a local stub ad server. setUp starts the
 * servers, clears the recorded reports, gives each stub video fake media and records every watch
 * callback as a string. open sets the app credentials, launches a play activity with request code
 * r1 and game index 3, and waits until the ad details load or the activity finishes. Tests move
 * time forward with the main looper's idleFor, then check the player, the views, the callback
 * outcomes and the report bodies the stub received.
 */
package app.ad.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.net.http.HttpClient;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.R;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.player.CgAdLandScapePlayActivity;
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.AdServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdWatchTest {
    /**
     * Filled by the watch listener and compared as a whole list, so an extra or duplicate callback
     * also fails the test.
     */
    final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        AdServer.reports.clear();
        for (String v : new String[]{"h1", "v1", "h2", "v2", "h3"}) {
            // MediaInfo(20000, 0) gives each video a 20 s duration and no prepare delay, so
            // playback can start as soon as it is set up.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AdServer.MEDIA + v + ".mp4"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        CgAdSdk.getInstance().getConfig().setCgAdWatchListener(new CgAdWatchListener() {
            @Override
            public void watchAdSuccess(String requestCode) {
                outcomes.add("success " + requestCode);
            }

            @Override
            public void watchAdFail(String requestCode, String msg) {
                outcomes.add("fail " + requestCode + " " + msg);
            }
        });
    }

    AdPlayActivity open(Class<? extends AdPlayActivity> type, String appId, String secret) throws Exception {
        // Each test picks an app id whose stub answer differs: a video ad, a landscape-only video,
        // an image-only ad or a failed answer.
        CgAdSdk.getInstance().getConfig().setAppId(appId).setAppSecret(secret);
        Intent intent = new Intent().putExtra(AdPlayActivity.requestCodeKey, "r1").putExtra(AdPlayActivity.gameIndexKey, 3);
        AdPlayActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Either outcome ends the wait. A failed answer finishes the activity while adDetail is
        // still null.
        TestSupport.await(() -> activity.adDetail != null || activity.isFinishing());
        return activity;
    }

    @Test
    public void landscapeAdWatchedToTheEndReportsSuccess() throws Exception {
        AdPlayActivity activity = open(CgAdLandScapePlayActivity.class, "app-demo", "demo-secret-7f3a");
        TestSupport.await(() -> activity.mediaPlayer.isPlaying());
        // The landscape screen must play the horizontal video URL from the ad details.
        assertEquals(DataSource.toDataSource(activity.adDetail.getVideoHorizontalUrl()), shadowOf(activity.mediaPlayer).getDataSource());

        // After 16 s of looper time the close button must be visible. Clicking it then reports
        // success for r1.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        activity.closeView.performClick();

        assertEquals("[success r1]", outcomes.toString());
        // Reports upload in the background, so the test waits for both: play first, then close,
        // which carries the game index 3 from the intent.
        TestSupport.await(() -> AdServer.reports.size() == 2);
        assertTrue(AdServer.reports.get(0).contains("\"$event\":\"play_ad\""));
        assertTrue(AdServer.reports.get(1).contains("\"$event\":\"close_ad\""));
        assertTrue(AdServer.reports.get(1).contains("\"gindex\":3"));
    }

    @Test
    public void videoPreparedWhilePausedStartsOnResume() throws Exception {
        // Registering h3 again with a 3000 ms prepare delay replaces setUp's entry. Preparation
        // then completes during the 4 s the screen is paused.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AdServer.MEDIA + "h3.mp4"), new ShadowMediaPlayer.MediaInfo(20000, 3000));
        CgAdSdk.getInstance().getConfig().setAppId("app-landscape").setAppSecret("landscape-secret");
        ActivityController<CgAdLandScapePlayActivity> screen = Robolectric.buildActivity(CgAdLandScapePlayActivity.class).setup();
        TestSupport.await(() -> screen.get().adDetail != null);
        screen.pause();
        shadowOf(screen.get().getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A video prepared while paused must stay stopped and start only on resume.
        assertFalse(screen.get().mediaPlayer.isPlaying());
        screen.resume();
        assertTrue(screen.get().mediaPlayer.isPlaying());
    }

    @Test
    public void aDownloadThatFailsKeepsTheCachedCover() throws Exception {
        // Seeds the cache file with 3 bytes. After the download fails, the file must still hold
        // those 3 bytes and not be truncated or removed.
        File cover = HttpClient.getCacheFile(AdServer.MEDIA + "cover.jpg");
        cover.getParentFile().mkdirs();
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        HttpClient.downloadFile(AdServer.MEDIA + "cover.jpg", true);
        // The test has no handle on the background download, so it waits a fixed second.
        Thread.sleep(1000);
        assertEquals(3, cover.length());
    }

    @Test
    public void portraitFallsBackToTheLandscapeVideo() throws Exception {
        AdPlayActivity activity = open(CgAdPortraitScapePlayActivity.class, "app-landscape", "landscape-secret");
        TestSupport.await(() -> activity.mediaPlayer.isPlaying());
        // The app-landscape ad is expected to have only a horizontal video, which the portrait
        // screen plays in place of a vertical one.
        assertEquals(DataSource.toDataSource(AdServer.MEDIA + "h3.mp4"), shadowOf(activity.mediaPlayer).getDataSource());
    }

    @Test
    public void closingBeforeTheCountdownEndsReportsFailure() throws Exception {
        AdPlayActivity activity = open(CgAdLandScapePlayActivity.class, "app-demo", "demo-secret-7f3a");
        // Backing out after 3 s, before the countdown ends, must report one failure carrying the
        // not-enough-time message.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertEquals("[fail r1 " + activity.getString(R.string.watch_not_enough_time) + "]", outcomes.toString());
    }

    @Test
    public void coverImageIsTheAdWhenThereIsNoVideo() throws Exception {
        AdPlayActivity activity = open(CgAdLandScapePlayActivity.class, "app-image", "image-secret");
        // Waits until both the cover image and the download button image have loaded.
        TestSupport.await(() -> activity.shadowView.getDrawable() != null && activity.downloadView.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.shadowView.getVisibility());
        assertFalse(activity.mediaPlayer.isPlaying());
        TestSupport.await(() -> AdServer.reports.size() == 1);
        // The image ad's play report carries its id AD3001.
        assertTrue(AdServer.reports.get(0).contains("\"$ad_id\":\"AD3001\""));

        // At 1.1 s the label shows only 1 to 4 seconds, with no close hint. Clicking it leaves the
        // close button hidden, unlike the video ad in controlsSoundCloseEveryTimeAndDownload.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(activity.countTimerView.getText().toString().matches("[1-4]s"));
        activity.countTimerView.performClick();
        assertEquals(View.INVISIBLE, activity.closeView.getVisibility());
    }

    @Test
    public void failedAnswerEndsTheAdAsAFailure() throws Exception {
        // The unknown app id gets a failed answer: the screen finishes at once, shows close and
        // reports exactly one failure for r1.
        AdPlayActivity activity = open(CgAdLandScapePlayActivity.class, "app-unknown", "x");
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0).startsWith("fail r1"));
    }

    @Test
    public void controlsSoundCloseEveryTimeAndDownload() throws Exception {
        AdPlayActivity activity = open(CgAdLandScapePlayActivity.class, "app-landscape", "landscape-secret");
        TestSupport.await(() -> activity.mediaPlayer.isPlaying());
        // Sound starts on, which shows as selected. Turning it off must set the player's left
        // volume to 0.
        assertTrue(activity.soundView.isSelected());
        activity.soundView.performClick();
        assertFalse(activity.soundView.isSelected());
        assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // For this ad the label adds "| close" after the seconds, and a click ends the countdown:
        // close is shown and the timer is hidden.
        assertTrue(activity.countTimerView.getText().toString().matches("[1-4]s \\| " + activity.getString(R.string.close)));
        activity.countTimerView.performClick();
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        assertEquals(View.INVISIBLE, activity.countTimerView.getVisibility());

        // The download button must start a view intent for the ad's link and send a click report.
        activity.downloadView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Uri.parse("https://www.example.com/ad/AD2001"), opened.getData());
        TestSupport.await(() -> AdServer.reports.stream().anyMatch(r -> r.contains("click_ad")));
    }
}
