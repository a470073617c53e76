package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * HttpUtil calls these on the main thread: onStart first, then onNext or onError.
 */
public interface NetCallback<T> {
    void onStart();

    void onNext(T result);

    void onError(Exception exception);
}
