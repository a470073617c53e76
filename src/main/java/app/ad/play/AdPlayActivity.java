/*
 * Plays one randomly served ad in a full activity, and reports to a watch listener and the JS
 * bridge whether the viewer stayed long enough. onCreate reads the intent extras and calls
 * initViews, which wires the controls and a MediaPlayer. It then calls loadAd, which starts a
 * one-second watch-time timer and requests the ad; on success it either prepares the video or
 * shows a still image, and it starts a countdown from the ad's overTime. The paused flag,
 * resumeOnResume and watchTime are shared by the lifecycle methods, the player callbacks and the
 * timer thread. finish treats the ad as watched only when that countdown has finished.
 */
package app.ad.play;

import app.sdk.core.task.AdTask;
import app.ad.report.AdReporter;
import app.net.http.AdRequestCallback;
import app.net.http.HttpClient;
import app.sdk.util.ReadRecordUtil;
import app.sdk.util.TickCountDown;
import app.sdk.util.ThreadHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.R;
import com.velnelia.cgad.ad.data.CgAdAuth;
import com.velnelia.cgad.ad.data.CgAdBaseResult;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.config.CgAdSdkConfig;
import com.velnelia.cgad.js.CgAdJsInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements SurfaceHolder.Callback so the player is attached to the SurfaceView once its surface
 * exists.
 */
public abstract class AdPlayActivity extends Activity implements SurfaceHolder.Callback {
    public ImageView shadowView;
    public ProgressBar progressBar;
    public ImageView soundView;
    public TextView countTimerView;
    public ImageView closeView;
    public ImageView downloadView;
    /**
     * Created in initViews, given a data source in loadAd's success callback, and released and set
     * to null in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public CgAdDetail adDetail;
    /**
     * Picks horizontal or vertical URLs throughout; it defaults to true.
     */
    public boolean landscape = true;
    public static String fullScreenKey = "KEY_OF_PARAM_IS_FULL_SCREEN";
    public static String requestCodeKey = "KEY_OF_PARAM_REQUEST_CODE";
    public static String gameIndexKey = "KEY_OF_PARAM_GAME_INDEX";
    /**
     * May be null when the extra is absent; it is passed unchanged to the listener and the JS
     * bridge in finish.
     */
    public String requestCode;
    public int gameIndex;
    public TickCountDown countDownTimer;

    /**
     * Set when onPause interrupted playback or the video was prepared while paused, so onResume
     * knows to start the player.
     */
    public boolean resumeOnResume = false;
    /**
     * Video length in milliseconds from getDuration in onPrepared; it stays 0 for image-only ads
     * and is reported as is.
     */
    public int duration = 0;
    /**
     * Milliseconds, written by the Timer thread and read on the main thread for reports, hence
     * volatile.
     */
    public volatile int watchTime = 0;
    /**
     * Atomic because the Timer thread reads it while lifecycle methods write it.
     */
    public AtomicBoolean paused = new AtomicBoolean(false);

    public Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the window is built.
        setTheme(R.style.NoTrans);

        super.onCreate(savedInstanceState);

        // Defaults are full screen and gameIndex -1.
        boolean isFullScreen = getIntent().getBooleanExtra(fullScreenKey, true);
        requestCode = getIntent().getStringExtra(requestCodeKey);
        gameIndex = getIntent().getIntExtra(gameIndexKey, -1);

        if (isFullScreen) {
            // requestWindowFeature must run before setContentView, otherwise Android throws an
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_cg_ad_play);

        // Must run before loadAd, whose callbacks touch these views and the MediaPlayer.
        initViews();

        loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the watch-time task count again.
        paused.set(false);

        // Null until showCountdown runs after the ad loads; this restarts the countdown that
        // onPause stopped.
        if (countDownTimer != null) {
            countDownTimer.start();
        }

        if (resumeOnResume) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // Cleared so that a later resume does not start the player again.
            resumeOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused.set(true);

        // resumeOnResume is set only if the video was actually playing, so a completed video is not
        // restarted by onResume. A video still preparing sets it in onPrepared.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumeOnResume = true;
        }


        // Keeps the countdown from running out while the activity is in the background.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        AdReporter.reportAdEvent(AdReporter.closeAdEvent, gameIndex, adDetail, watchTime, duration);

        finish();
    }

    @Override
    public void finish() {

        // Success needs a countdown that reports finished; any other exit is a failure, including
        // an ad that never loaded and so has no countdown. In both cases the JS bridge is notified
        // whether or not a listener is set.
        CgAdWatchListener cgAdWatchListener = CgAdSdk.getInstance().getConfig().getCgAdWatchListener();
        if (countDownTimer != null && countDownTimer.isFinished()) {
            if (cgAdWatchListener != null) {
                cgAdWatchListener.watchAdSuccess(requestCode);
            }
            CgAdJsInterface.callJsAdWatchSuccess(requestCode);
        } else {
            if (cgAdWatchListener != null) {
                cgAdWatchListener.watchAdFail(requestCode, getString(R.string.watch_not_enough_time));
            }
            CgAdJsInterface.callJsAdWatchFail(requestCode, getString(R.string.watch_not_enough_time));
        }

        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the watch-time task; the field is then nulled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mediaPlayer != null) {
            // stop is called only while playing, but release always runs, so the player cannot be
            // used after destroy.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Stops further ticks and the onFinish callback after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancelTimer();
        }
    }

    public final void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        shadowView = findViewById(R.id.view_shadow);
        soundView = findViewById(R.id.img_sound);
        soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means sound on. For example, a tap on a selected icon deselects it and
                // sets both channels to 0.
                soundView.setSelected(!soundView.isSelected());
                if (soundView.isSelected()) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    mediaPlayer.setVolume(0f, 0f);
                }
            }
        });

        countTimerView = findViewById(R.id.tv_count_timer);
        countTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag becomes Boolean true only in onTick when the ad allows closing at any
                // time; a tap then swaps the countdown label for the close button.
                if (v.getTag() != null && v.getTag().equals(true)) {
                    countTimerView.setVisibility(View.INVISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        });

        closeView = findViewById(R.id.img_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the close with the watch time so far, as the back key does.
                AdReporter.reportAdEvent(AdReporter.closeAdEvent, gameIndex, adDetail, watchTime, duration);

                finish();
            }
        });

        downloadView = findViewById(R.id.tv_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a jump address. Otherwise it reports a click and opens the
                // address with ACTION_VIEW, and this activity stays open.
                if (adDetail != null && adDetail.getJumpAddress() != null && !adDetail.getJumpAddress().isEmpty()) {
                    AdReporter.reportAdEvent(AdReporter.clickAdEvent, gameIndex, adDetail, watchTime, duration);

                    String adUrl = adDetail.getJumpAddress();
                    Uri uri = Uri.parse(adUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            }
        });

        SurfaceView surfaceView = findViewById(R.id.surface_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Only listeners are set here; the data source comes from loadAd's success callback.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion only shows the still image; success is decided by the countdown, not
                // by the end of the video.
                showShadowImage(AdPlayActivity.this.adDetail);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showShadowImage(AdPlayActivity.this.adDetail);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();

                // If the countdown has already run out, the video is neither started nor reported.
                if (countDownTimer == null || !countDownTimer.isFinished()) {
                    // Hides the still image one second later, so it covers the surface for the
                    // first second of playback.
                    new ThreadHelper().runDelayed(new AdTask() {
                        @Override
                        public void run() {
                            shadowView.setVisibility(View.INVISIBLE);
                        }
                    }, 1000L);

                    // Prepared while paused: onResume starts it.
                    if (paused.get()) {
                        resumeOnResume = true;
                    } else {
                        mp.start();
                    }

                    // Play is reported here for video ads; image-only ads report it in onSuccess.
                    AdReporter.reportAdEvent(AdReporter.playAdEvent, gameIndex, adDetail, watchTime, duration);
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        mediaPlayer.setSurface(surface);

        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public final void loadAd() {
        // Counts watched time once a second while the activity is not paused
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("CgAd", "watchTime: " + watchTime);
                // The task first runs at delay 0, so 1000 is added at once; after 2.5 unpaused
                // seconds the value is 3000. The cap keeps the int from overflowing, topping out
                // below Integer.MAX_VALUE.
                if (!paused.get() && watchTime < Integer.MAX_VALUE - 1000) {
                    watchTime += 1000;
                }
            }
        }, 0, 1000);

        ReadRecordUtil.recordRead();

        CgAdSdkConfig config = CgAdSdk.getInstance().getConfig();

        HashMap<String, String> map = new HashMap<>();
        map.put("appId", config.getAppId());

        CgAdAuth cgAdAuth = new CgAdAuth();
        // Timestamp in whole seconds since the epoch, narrowed to int.
        cgAdAuth.setTimestamp((int) (System.currentTimeMillis() / 1000));
        cgAdAuth.setAppSecret(config.getAppSecret());
        String auth = HttpClient.encryptParam(cgAdAuth);
        // An empty or null auth only triggers initFail; the request below is still sent with that
        // value.
        if (auth == null || auth.isEmpty()) {
            if (config.getCgAdInitListener() != null) {
                config.getCgAdInitListener().initFail("init config error");
            }
        }

        map.put("auth", auth);

        String queryMsg = HttpClient.buildQueryString(map);
        // The anonymous TypeToken subclass keeps the generic type CgAdBaseResult<CgAdDetail> at
        // runtime so Gson can parse the response.
        HttpClient.getRequest("advertisingInfo/getAdvertisingInfoRandom", queryMsg,
                new TypeToken<CgAdBaseResult<CgAdDetail>>() {
                }.getType(), new AdRequestCallback<CgAdBaseResult<CgAdDetail>>() {
                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(final CgAdBaseResult<CgAdDetail> result) {
                        // With no usable ad, the close button is shown and finish reports a
                        // failure, because no countdown was ever created.
                        if (!result.isSuccess() || result.getData() == null || !result.getData().isValid()) {
                            onVideoEnd(null);
                            finish();
                            progressBar.setVisibility(View.INVISIBLE);
                            return;
                        }

                        countTimerView.setVisibility(View.VISIBLE);

                        soundView.setVisibility(View.VISIBLE);

                        try {
                            adDetail = result.getData();

                            // Prefer the current orientation, fall back to the other one when missing
                            String shadowUrl;
                            String targetUrl;
                            if (landscape) {
                                targetUrl = result.getData().getVideoHorizontalUrl();
                            } else {
                                targetUrl = result.getData().getVideoVerticalUrl();
                            }

                            if (targetUrl == null || targetUrl.isEmpty()) {
                                if (!landscape) {
                                    targetUrl = result.getData().getVideoHorizontalUrl();
                                } else {
                                    targetUrl = result.getData().getVideoVerticalUrl();
                                }
                            }

                            if (landscape) {
                                shadowUrl = result.getData().getImageHorizontalUrl();
                            } else {
                                shadowUrl = result.getData().getImageVerticalUrl();
                            }

                            if (shadowUrl == null || shadowUrl.isEmpty()) {
                                if (!landscape) {
                                    shadowUrl = result.getData().getImageHorizontalUrl();
                                } else {
                                    shadowUrl = result.getData().getImageVerticalUrl();
                                }
                            }

                            // setDataSource may throw IOException, which is caught below;
                            // prepareAsync returns at once and playback starts in onPrepared.
                            if (targetUrl != null && !targetUrl.isEmpty()) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.setDataSource(targetUrl);
                                    mediaPlayer.prepareAsync();

                                    if (result.getData().isMute()) {
                                        mediaPlayer.setVolume(0f, 0f);
                                    } else {
                                        mediaPlayer.setVolume(1f, 1f);
                                    }
                                }
                            } else {
                                // With no video in either orientation, the still image is the ad
                                // itself, and play is reported at once with duration 0.
                                loadImage(shadowUrl, shadowView);

                                AdReporter.reportAdEvent(AdReporter.playAdEvent, gameIndex, adDetail, watchTime, duration);
                            }

                            // Keeps the sound icon in step with the volume just set, since the
                            // icon's click handler reads its selected state.
                            soundView.setSelected(!result.getData().isMute());

                            // The countdown starts now, before the video is prepared, so buffering
                            // time counts toward it.
                            showCountdown(result.getData());

                            loadImage(result.getData().getImageDownloadUrl(), downloadView);

                            // Caches the still image; showShadowImage later reads
                            // HttpClient.getCacheFile for the current orientation's image URL.
                            HttpClient.downloadFile(shadowUrl, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed data source ends the ad with the close button shown, but
                            // the countdown may already be running.
                            onVideoEnd(null);
                        }

                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // The activity is not finished here; the viewer closes it, and finish then
                        // reports a failure.
                        onVideoEnd(null);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }


    /**
     * Stops playback and replaces the countdown with the close button. Error paths pass null,
     * which skips the still image; the countdown's onFinish passes the ad.
     */
    public final void onVideoEnd(CgAdDetail cgAdDetail) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // The close button is shown only when this check passes.
        if (countTimerView != null) {
            countTimerView.setVisibility(View.INVISIBLE);

            closeView.setVisibility(View.VISIBLE);

            if (shadowView != null && cgAdDetail != null) {
                showShadowImage(cgAdDetail);
            }
        }
    }

    /**
     * Always makes the still-image view visible. Its background is set only from a cached file for
     * the current orientation, with no fallback to the other orientation and no download here.
     */
    public final void showShadowImage(CgAdDetail cgAdDetail) {
        shadowView.setVisibility(View.VISIBLE);

        if (cgAdDetail == null) {
            return;
        }

        String url;
        if (landscape) {
            url = cgAdDetail.getImageHorizontalUrl();
        } else {
            url = cgAdDetail.getImageVerticalUrl();
        }

        if (url == null || url.isEmpty()) {
            return;
        }

        File f = HttpClient.getCacheFile(url);
        // An empty or missing cache file leaves whatever image the view already had.
        if (f != null && f.exists() && f.length() > 0) {
            Drawable d = Drawable.createFromPath(f.getPath());
            shadowView.setBackground(d);
        }
    }


    @SuppressLint("SetTextI18n")
    public final void showCountdown(final CgAdDetail cgAdDetail) {
        if (countTimerView != null) {
            countTimerView.setVisibility(View.VISIBLE);
            // A false tag makes taps on the label do nothing until onTick enables them.
            countTimerView.setTag(false);

            // overTime is whole seconds as a string; for example "15" gives 15000 ms with a tick
            // every 1000 ms. Text that is not an integer makes parseInt throw.
            countDownTimer = new TickCountDown(Integer.parseInt(cgAdDetail.getOverTime()) * 1000L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (countTimerView != null) {
                        // Integer division: 14500 ms gives "14s", and 800 ms gives 0, which means
                        // an empty string.
                        long second = millisUntilFinished / 1000;
                        String str;
                        if (second <= 0) {
                            str = "";
                        } else {
                            str = second + "s";
                        }

                        // When the ad can be closed at any time, the label reads like "14s | "
                        // plus the close string and becomes tappable; only the close string
                        // remains once the seconds reach 0, and the label is hidden.
                        if (cgAdDetail.closeEveryTime()) {
                            if (str.isEmpty()) {
                                countTimerView.setVisibility(View.INVISIBLE);
                            }

                            countTimerView.setText(str + ((str.isEmpty()) ? "" : " | ") + getString(R.string.close));
                            countTimerView.setTag(true);
                        } else {
                            // Otherwise the label shows only the seconds, is hidden at 0, and
                            // stays untappable.
                            if (str.isEmpty()) {
                                countTimerView.setVisibility(View.INVISIBLE);
                            } else {
                                countTimerView.setVisibility(View.VISIBLE);
                            }
                            countTimerView.setText(str);
                            countTimerView.setTag(false);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Once this runs, the countdown reports finished, so a later finish counts the
                    // ad as watched.
                    onVideoEnd(cgAdDetail);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Fetches a bitmap on a background thread and shows it on the main thread. A null or empty src
     * does nothing, and an IOException leaves the view unchanged.
     */
    public static void loadImage(final String src, final ImageView imageView) {
        if (src == null || src.isEmpty()) {
            return;
        }

        final ThreadHelper threadHelper = new ThreadHelper();
        threadHelper.runInBackground(new AdTask() {
            @Override
            public void run() {
                try {
                    URL url = new URL(src);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode; the view is then still
                    // made visible, with no bitmap.
                    final Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();

                    // Views may only be touched on the main thread, so the bitmap is handed back
                    // through runOnMain.
                    threadHelper.runOnMain(new AdTask() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(myBitmap);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
