package app.sdk.core.task;

/**
 * A piece of work that ThreadHelper runs on the main thread or in the background.
 */
public interface AdTask {
    void run();
}
