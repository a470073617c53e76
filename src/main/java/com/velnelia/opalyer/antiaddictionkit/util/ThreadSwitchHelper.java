/*
 * Moves work between a background thread and the Android main thread. A lazily built singleton
 * owns one Handler on the main Looper. doInBackGround starts a fresh thread for each task, and the
 * doOnUiThread methods queue tasks on that handler.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.os.Handler;
import android.os.Looper;

/**
 * helper类；负责处理线程切换
 */

public class ThreadSwitchHelper {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThreadSwitchHelper threadSwitchHelper;

    private Handler handler;

    private ThreadSwitchHelper() {
        // The handler is bound to the main Looper rather than the caller's, so getInstance can
        // first be called from any thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取该类的实例
     *
     * @return 返回该类的实例
     */
    public static ThreadSwitchHelper getInstance(){
        // This fast path skips locking once the instance exists. The second null check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (threadSwitchHelper != null) {
            return threadSwitchHelper;
        } else {
            synchronized (ThreadSwitchHelper.class) {
                if (threadSwitchHelper == null) {
                    threadSwitchHelper = new ThreadSwitchHelper();
                }
                return threadSwitchHelper;
            }
        }
    }

    /**
     * 在后台线程执行逻辑
     *
     * @param task 逻辑的具体实现
     */
    public void doInBackGround(final Func0 task) {
        // There is no pool or queue: each call creates and starts a new thread, which ends when
        // task returns.
        Thread thread = new Thread() {
            @Override
            public void run() {
                task.call();
            }
        };
        thread.start();
    }

    /**
     * 在ui线程执行逻辑
     *
     * @param task 逻辑的具体实现
     */
    public void doOnUiThread(final Func0 task) {
        // Posting always defers, so even a call from the main thread runs task later, after
        // messages already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }

    /**
     * 在ui线程执行具体的逻辑，可设置延迟时间
     *
     * @param task  逻辑的具体实现
     * @param delay 延迟时间
     */
    public void doOnUiThread(final Func0 task, long delay) {
        // delay is in milliseconds and is counted from the time of this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        },delay);
    }

}
