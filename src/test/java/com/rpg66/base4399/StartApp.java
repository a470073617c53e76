package com.rpg66.base4399;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ad.play.AdPlayActivity;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.player.CgAdLandScapePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.AdServer;
import testsupport.TestSupport;

/**
 * Starts the app in Robolectric, its host here (README): the ad SDK's example, one ad watched to
 * its end. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        // the device's part: the videos the ad server names can be played
        for (String v : new String[]{"h1", "v1", "h2", "v2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AdServer.MEDIA + v + ".mp4"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        List<String> outcome = new ArrayList<>();
        CgAdSdk.getInstance().getConfig().setCgAdWatchListener(new CgAdWatchListener() {
            @Override
            public void watchAdSuccess(String requestCode) {
                outcome.add("watched " + requestCode);
            }

            @Override
            public void watchAdFail(String requestCode, String msg) {
                outcome.add("not watched " + requestCode + ": " + msg);
            }
        });

        Intent intent = new Intent().putExtra(AdPlayActivity.requestCodeKey, "reward-1").putExtra(AdPlayActivity.gameIndexKey, 1);
        AdPlayActivity activity = Robolectric.buildActivity(CgAdLandScapePlayActivity.class, intent).setup().get();
        TestSupport.await(() -> activity.adDetail != null);
        System.out.println("ad " + activity.adDetail.getAdvertisingNo() + " playing " + activity.adDetail.getVideoHorizontalUrl());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(activity.adDetail.getOverTime()) + 1));
        activity.closeView.performClick();
        System.out.println(outcome);
        assertEquals("[watched reward-1]", outcome.toString());
    }
}
