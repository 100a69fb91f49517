/*
 * Provides the base activity that every screen extends. onCreate loads the shared AppSettings and
 * the default typefaces. A subclass then calls setupToolbar before any action bar call and
 * initFragmentStack before openFragment, which pushes fragments over a home fragment that
 * popFragment shows again. The receivers registered through the register methods are released in
 * onDestroy. The dialog, toast, share and ad helpers only act on this activity.
 */
package com.melvanor.nazmringtones;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.ApiRequests;
import unnamed.AppSettings;
import unnamed.Article;
import unnamed.NetworkUtils;
import unnamed.OnFavoriteChangedListener;
import unnamed.StringUtils;

/**
 * Base of the app's activities: the shared app state, the typefaces, the toolbar, a stack of
 * fragments over a home fragment, receivers for connectivity and app actions, the ad slots and the
 * dialogs and toasts that the screens use.
 */
public class DBFragmentActivity extends AppCompatActivity {

    /**
     * Receives the answer of NetworkUtils.isOnline after each connectivity broadcast.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    public AppSettings appSettings;
    public Typeface regularTypeface, boldTypeface;
    /**
     * Fragments opened over the home fragment, with the top one last; it stays null until
     * initFragmentStack runs, and openFragment needs it set.
     */
    public ArrayList<Fragment> fragmentStack;
    protected View adLayout;

    /**
     * Id of the home fragment, found through the fragment manager whenever the stack is empty;
     * each openFragment call overwrites it.
     */
    private int homeFragmentId;
    private MenuItem searchItem;
    /**
     * Non-null while a dialog is showing, which keeps showProgressDialog from stacking a second
     * one.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy can unregister each receiver that was registered.
     */
    private BroadcastReceiver connectivityReceiver, actionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same singleton instance for every activity, so favorites and lists are shared across
        // screens.
        appSettings = AppSettings.getInstance();
        regularTypeface = Typeface.DEFAULT;
        boldTypeface = Typeface.DEFAULT_BOLD;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was registered, and through the same manager:
        // the system for connectivity, LocalBroadcastManager for actions.
        if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
        if (actionReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // Closes a dialog still open so that it does not outlive the window.
        dismissProgressDialog();
    }

    public void setupToolbar() {
        // The layout must hold R.id.toolbar; resetActionBarElevation and setActionBarColor call
        // getSupportActionBar without a null check, so they need this to have run.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void setActionBarTitle(int titleId) {
        setActionBarTitle(getString(titleId));
    }

    public void setActionBarTitle(String title) {
        // The home fragment may select a tab while its layout inflates, before the toolbar is set up.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    public void resetActionBarElevation() {
        getSupportActionBar().setElevation(0);
    }

    public void setActionBarColor(int color) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setTabTypeface(TabLayout tabLayout, Typeface typeface) {
        // The tab strip is the TabLayout's first child and each tab view holds its TextView, so
        // this must run after the tabs are added; tabs added later keep their old face.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0; j < tabView.getChildCount(); j++) {
                if (tabView.getChildAt(j) instanceof TextView) ((TextView) tabView.getChildAt(j)).setTypeface(typeface);
            }
        }
    }

    public void initFragmentStack() {
        fragmentStack = new ArrayList<>();
    }

    /**
     * Adds the fragment to the container over the current one (the home fragment hideId when the
     * stack is empty), which is hidden until the new one is popped.
     */
    public void openFragment(String tag, int containerId, String className, int hideId, Bundle bundle) {
        // Assigned before topFragment() runs, so when the stack is empty it is this home fragment
        // that gets hidden.
        homeFragmentId = hideId;
        Fragment fragment = Fragment.instantiate(this, className, bundle);
        // The current top is read before the new fragment joins the stack, so the hide applies to
        // the fragment under it.
        getSupportFragmentManager().beginTransaction().hide(topFragment()).add(containerId, fragment, tag).commit();
        fragmentStack.add(fragment);
    }

    /**
     * Removes the top stacked fragment and shows the one under it, then calls listener if given.
     * Returns false when no fragment is stacked.
     */
    public boolean popFragment(OnFavoriteChangedListener listener) {
        if (fragmentStack == null || fragmentStack.isEmpty()) return false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After the removal, topFragment gives the new top: with [A, B], B goes and A is shown;
        // with [A], A goes and the home fragment is shown.
        transaction.remove(fragmentStack.remove(fragmentStack.size() - 1));
        transaction.show(topFragment()).commit();
        // Runs once the transaction is committed, which may be before it has run.
        if (listener != null) listener.onComplete();
        return true;
    }

    private Fragment topFragment() {
        if (fragmentStack.isEmpty()) return getSupportFragmentManager().findFragmentById(homeFragmentId);
        return fragmentStack.get(fragmentStack.size() - 1);
    }

    /**
     * Releases the fragments of this session.
     */
    public void clearSession() {
        // Only empties the list; the fragments stay added in the fragment manager.
        if (fragmentStack != null) fragmentStack.clear();
    }

    /**
     * Calls listener with the connection state each time connectivity changes.
     */
    public void registerConnectivityListener(final ConnectivityListener listener) {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is checked again through NetworkUtils rather than read from the
                // intent.
                listener.onConnectivityChanged(NetworkUtils.isOnline(context));
            }
        };
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Hands the actions sent with sendAction to onActionReceived.
     */
    public void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onActionReceived(intent.getAction());
            }
        };
        // Only this action reaches onActionReceived, and a local broadcast stays inside the app.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter(".action.ACTION_UPDATE_FAVORITE"));
    }

    public void sendAction(String action) {
        // Every activity of the app that registered its action receiver gets this, the sender
        // included.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Does nothing here; subclasses override it to react.
     */
    public void onActionReceived(String action) {
    }

    /**
     * Ad stand-in: no ad network is linked, so the banner slot shows a plain placeholder while
     * online.
     */
    public void loadBannerAd() {
        adLayout = findViewById(R.id.layout_ads);
        // The slot shows only while online; offline it is hidden.
        if (NetworkUtils.isOnline(this)) adLayout.setVisibility(View.VISIBLE);
        else hideBannerAd();
    }

    public void hideBannerAd() {
        // Does nothing before loadBannerAd has found the slot.
        if (adLayout != null) adLayout.setVisibility(View.GONE);
    }

    /**
     * Ad stand-in: there is no interstitial to show, so the listener completes at once.
     */
    public void showInterstitialAd(OnFavoriteChangedListener listener) {
        // The listener runs synchronously, so the caller goes on at once.
        listener.onComplete();
    }

    /**
     * Selecting the item itemId starts the search through callback.onLoadStarted().
     */
    public void setupSearch(Menu menu, int itemId, final ActionCallback callback) {
        searchItem = menu.findItem(itemId);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true consumes the click, so the item gets no other handling.
                callback.onLoadStarted();
                return true;
            }
        });
    }

    public void closeSearch() {
        // Does nothing if setupSearch never ran.
        if (searchItem != null) searchItem.collapseActionView();
    }

    public void showToast(int messageId) {
        showToast(getString(messageId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(int messageId) {
        showLongToast(getString(messageId));
    }

    public void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog() {
        // At most one dialog at a time; calls while one is showing do nothing.
        if (progressDialog == null) progressDialog = ProgressDialog.show(this, null, getString(R.string.title_loading), true);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next showProgressDialog creates a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * A dialog whose buttons call onPositive and onNegative; iconId -1 shows no icon. The caller
     * shows it.
     */
    public Dialog createConfirmDialog(int iconId, int titleId, int positiveId, int negativeId, int messageId, final OnFavoriteChangedListener onPositive, final OnFavoriteChangedListener onNegative) {
        // Not cancelable, so back or an outside touch leaves it open and only a button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId).setCancelable(false);
        // -1 is the value that means no icon.
        if (iconId != -1) builder.setIcon(iconId);
        builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both listeners must be non-null, since each button calls its own without a
                // check.
                onPositive.onComplete();
            }
        });
        builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegative.onComplete();
            }
        });
        return builder.create();
    }

    public void shareInfo(Article article) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.formatTitle(article.getTitle()));
        // The text is the formatted title, a newline, then the server path under "artikel/"
        // followed by the article's audio name.
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.formatTitle(article.getTitle()) + "\n" + ApiRequests.BASE_URL + "artikel/" + article.getAudio());
        startActivity(Intent.createChooser(intent, getString(R.string.info_share)));
    }

    public void openUrl(String title, String url) {
        // The chooser lets the user pick the app that opens url; its title is the given title.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
    }

    public void initImageLoader() {
        // Only the first call in the process configures the loader; later calls skip it. The
        // application context keeps the configuration from holding this activity.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }
}
