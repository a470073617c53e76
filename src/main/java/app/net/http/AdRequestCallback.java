package app.net.http;

/**
 * HttpClient calls these on the main thread: onStart first, then onSuccess or onFailure.
 */
public interface AdRequestCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onFailure(Exception e);
}
