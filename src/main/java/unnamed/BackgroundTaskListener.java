/*
 * Callback with one step before the background work, one for the work itself, and one after it.
 */
package unnamed;

public interface BackgroundTaskListener {

    void onPreExecute();

    void doInBackground();

    void onPostExecute();
}
