/*
 * Runs a listener's three steps in order: onPreExecute at once on the thread that calls execute,
 * doInBackground on the network executor, then onPostExecute posted to the main looper. For the
 * first step to run on the main thread, execute must be called from the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on the network executor, with onPreExecute and onPostExecute on the main
 * thread.
 */
public class BackgroundTask {

    private final BackgroundTaskListener listener;

    public BackgroundTask(BackgroundTaskListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // Runs synchronously, before any background work is queued.
        listener.onPreExecute();
        // Bound to the main looper, whatever thread calls execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                listener.doInBackground();
                // Posted only after doInBackground returns, so onPostExecute always follows it, on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostExecute();
                    }
                });
            }
        });
    }
}
