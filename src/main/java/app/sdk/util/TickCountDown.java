package app.sdk.util;

import android.os.CountDownTimer;

public abstract class TickCountDown {
    public long millisRemaining;
    public long interval;
    public CountDownTimer timer;

    public TickCountDown(final long millisInFuture, final long interval) {
        this.millisRemaining = millisInFuture;
        this.interval = interval;
    }

    public boolean isFinished() {
        // Less than one full second left counts as finished; for example, 999 ms.
        return millisRemaining < 1000;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        // Only one timer runs at a time. After cancelTimer, start resumes from the last recorded
        // millisRemaining.
        if (timer != null) {
            return;
        }
        timer = new CountDownTimer(millisRemaining, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // TickCountDown.onTick runs before millisRemaining is updated, so inside it the
                // field still holds the previous tick's value.
                TickCountDown.this.onTick(millisUntilFinished);
                millisRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                TickCountDown.this.onFinish();
                millisRemaining = 0;
            }
        };
        timer.start();
    }

    public void stop() {
        cancelTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
