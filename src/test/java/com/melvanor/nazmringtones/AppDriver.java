package com.melvanor.nazmringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melvanor.nazmringtones.fragment.FragmentExplore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as its host: the stubs/ content server as the network (through the
 * JVM's proxy setting), mounted storage, the launcher activity from the manifest, and the device's
 * connectivity.
 */
public class AppDriver {

    private static Process server;

    public static synchronized void startServer() throws Exception {
        if (server != null) return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ContentServer.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
    }

    /**
     * Runs the main looper, advancing its clock, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Starts the launcher activity with the given intent extras and runs it until it opens the
     * next activity; returns that activity's intent.
     */
    public static Intent runLauncher(Intent extras) throws Exception {
        startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = new Intent(main).setClassName(context, info.activityInfo.name).putExtras(extras);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = fragment(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    public static ListView list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        return (ListView) fragment(activity.getSupportFragmentManager(), type).getView().findViewById(id);
    }

    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * The Explore list once its first page has loaded.
     */
    public static ListView explore(MainActivity main) throws InterruptedException {
        ListView list = list(main, FragmentExplore.class, R.id.list_artikel);
        waitFor(() -> rows(list) == 20);
        return list;
    }

    /**
     * Types the keyword and presses the keyboard's search action.
     */
    public static void search(EditText input, String keyword) {
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The row at position as the list shows it, with its listeners.
     */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Scrolls to the last row and waits until the list holds more rows than before.
     */
    public static void scrollToEnd(ListView list) throws InterruptedException {
        int before = rows(list);
        list.setSelection(before - 1);
        waitFor(() -> rows(list) > before);
    }

    /**
     * The app from its start: the launcher runs until it opens the home screen, which is started.
     */
    public static MainActivity launch() throws Exception {
        Intent next = runLauncher(new Intent());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
