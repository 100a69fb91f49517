/*
 * Runs the app's launch screen: onCreate counts the open, turns logging off and keeps any
 * "KEY_TYPES" extra, then onResume checks Google Play services once. When the check passes, or
 * fails in a way the user cannot fix, the logo flips into view, the progress bar appears, and one
 * second later the storage check runs. With a storage directory, a background task loads online
 * data (only when connected) and then saved data, and openMainActivity shows an interstitial ad
 * before starting MainActivity. The started, animating and servicesChecked flags keep this chain
 * from running twice across resumes.
 */
package com.melvanor.nazmringtones;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvanor.nazmringtones.view.CircularProgressBar;

import unnamed.ActivityUtils;
import unnamed.AppLog;
import unnamed.BackgroundTask;
import unnamed.BackgroundTaskListener;
import unnamed.NetworkUtils;
import unnamed.OnFavoriteChangedListener;
import unnamed.PrefsHelper;
import unnamed.StringUtils;

public class SplashActivity extends DBFragmentActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();

    private TextView copyrightView;
    private ImageView logoView;

    /**
     * Holds the "KEY_TYPES" extra from the launching intent; it is forwarded to MainActivity only
     * when non-empty.
     */
    private String types;
    private CircularProgressBar progressBar;

    /**
     * started and animating keep the splash sequence from running twice. servicesChecked makes
     * onResume run the services check once. Paths that send the user elsewhere clear it, so the
     * check repeats on return; the storage settings path clears started too.
     */
    private boolean started, animating, servicesChecked;
    /**
     * Created with the activity on the main thread, so the delayed storage check runs on the main
     * thread and can touch views.
     */
    private Handler handler = new Handler();
    private GoogleApiAvailability apiAvailability;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
        copyrightView = (TextView) findViewById(R.id.tv_copyright);
        copyrightView.setTypeface(regularTypeface);
        logoView = (ImageView) findViewById(R.id.img_logo);
        progressBar.setVisibility(View.INVISIBLE);
        appSettings.init(this);
        Intent intent = getIntent();
        if (intent != null) {
            types = intent.getStringExtra("KEY_TYPES");
        }
        // Runs on every onCreate, so a recreated activity counts as another open as well.
        PrefsHelper.setAppOpened(this, true);
        PrefsHelper.setOpenCount(this, PrefsHelper.getOpenCount(this) + 1);
        AppLog.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume fires on every return to the foreground, so without this flag the check and
        // splash would repeat; only the paths that clear the flag let it run again.
        if (!servicesChecked) {
            servicesChecked = true;
            checkPlayServices();
        }
    }

    private void checkStorageAndLoadData() {
        // With no storage directory the user chooses between the memory card settings, which
        // restarts the splash on return, or cancel, which ends the app session.
        if (appSettings.getStorageDirectory() == null) {
            createConfirmDialog(-1, R.string.title_info, R.string.title_settings, R.string.title_cancel, R.string.info_error_sdcard, new OnFavoriteChangedListener() {
                @Override
                public void onComplete() {
                    // Cleared so that the next onResume runs checkPlayServices and the splash
                    // sequence, with its storage check, again.
                    servicesChecked = false;
                    started = false;
                    Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            }, new OnFavoriteChangedListener() {
                @Override
                public void onComplete() {
                    clearSession();
                    finish();
                }
            }).show();
        } else {
            // Loads online data only when connected, then saved data in every case, and moves to
            // MainActivity only after both steps finish.
            new BackgroundTask(new BackgroundTaskListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void doInBackground() {
                    if (NetworkUtils.isOnline(SplashActivity.this)) {
                        appSettings.loadOnlineData(SplashActivity.this);
                    }
                    appSettings.loadSavedData(SplashActivity.this);
                }

                @Override
                public void onPostExecute() {
                    openMainActivity();
                }
            }).execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending one-second checkStorageAndLoadData post so it cannot run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back means the splash cannot be left with it while loading; every other key
        // gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void animateLogo(final OnFavoriteChangedListener callback) {
        // While an animation runs, a second call does not start another and runs its callback at
        // once.
        if (!animating) {
            animating = true;
            // Starting at -180 degrees makes the logo turn round to face front, slowing down over
            // 1200 ms.
            logoView.setRotationY(-180);
            ViewPropertyAnimator propertyAnimator = logoView.animate().rotationY(0).setDuration(1200).setInterpolator(new DecelerateInterpolator());
            propertyAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                // The callback also runs on cancel, so the splash chain goes on even if the
                // rotation is cut short.
                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            propertyAnimator.start();
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public void openMainActivity() {
        // MainActivity starts only from the ad's completion callback, so the progress bar stays on
        // screen until the ad step is done.
        showInterstitialAd(new OnFavoriteChangedListener() {
            @Override
            public void onComplete() {
                progressBar.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (!StringUtils.isEmpty(types)) {
                    intent.putExtra("KEY_TYPES", types);
                }
                ActivityUtils.startActivityWithAnimation(SplashActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
            }
        });
    }

    private void startSplashAnimation() {
        // Set before animating, so later resumes cannot queue a second delayed storage check.
        if (!started) {
            started = true;
            animateLogo(new OnFavoriteChangedListener() {
                @Override
                public void onComplete() {
                    progressBar.setVisibility(View.VISIBLE);
                    // The one-second wait leaves the progress bar on screen before the work
                    // starts; onDestroy removes it if the activity goes away first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkStorageAndLoadData();
                        }
                    }, 1000);
                }
            });
        }
    }

    private void checkPlayServices() {
        // Three outcomes: SUCCESS starts the splash; a resolvable error clears servicesChecked and
        // shows the Play services dialog (request code 1000) without starting, so the check runs
        // again on the next resume; any other error shows its message and starts the splash
        // anyway.
        apiAvailability = GoogleApiAvailability.getInstance();
        try {
            int code = apiAvailability.isGooglePlayServicesAvailable(this);
            if (code == ConnectionResult.SUCCESS) {
                startSplashAnimation();
            } else if (apiAvailability.isUserResolvableError(code)) {
                servicesChecked = false;
                apiAvailability.showErrorDialogFragment(SplashActivity.this, code, 1000);
            } else {
                showToast(apiAvailability.getErrorString(code));
                startSplashAnimation();
            }
        } catch (Exception e) {
            // An exception here leaves the splash unstarted, and servicesChecked stays set, so
            // onResume does not retry.
            e.printStackTrace();
        }
    }
}
