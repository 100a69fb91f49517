/*
 * Callbacks for one load: it starts, succeeds or fails with a message, then finishes.
 */
package unnamed;

public interface ActionCallback {

    void onLoadStarted();

    void onLoadSucceeded(String message);

    void onLoadFinished();

    void onLoadFailed(String message);
}
