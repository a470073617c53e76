/*
 * Runs AdTask work either on a fresh background thread per call or on the main thread through a
 * Handler bound to the main Looper, optionally after a delay.
 */
package app.sdk.util;

import android.os.Handler;
import android.os.Looper;

import app.sdk.core.task.AdTask;

public class ThreadHelper {
    public Handler handler;

    public ThreadHelper() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void runInBackground(final AdTask task) {
        new Thread() {
            @Override
            public void run() {
                task.run();
            }
        }.start();
    }

    public void runOnMain(final AdTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /**
     * The delay is in milliseconds, and the task runs on the main thread.
     */
    public void runDelayed(final AdTask task, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delay);
    }
}
