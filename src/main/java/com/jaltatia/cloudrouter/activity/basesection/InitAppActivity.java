/*
 * Startup screen that either goes straight to another screen chosen by an intent extra, or shows a
 * boot animation while it works out where to go. With no route extra, it posts a delayed network
 * check to its Handler. That check can lead to a token login on a pool thread, then a data load,
 * then the local device list. A failed login falls back to account login, and a missing network or
 * token falls back to the device list. Once back is pressed, each Handler step is skipped. At the
 * same time it starts the React Native context and loads the JS bundle once that context exists.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.LinearProgressBar;

import reactnative.bundle.script.loader.BundleLoader;

public class InitAppActivity extends KeyboardHideActivity {

    private ImageView bootImage;
    private AnimationDrawable bootAnimation;
    /**
     * Set by onBackPressed and checked first in handleMessage, so delayed messages still queued do
     * nothing after the user leaves this screen.
     */
    private boolean backPressed;
    /**
     * Drives the startup chain on the main thread. MSG_CHECK_NETWORK may post MSG_LOGIN, and a
     * successful login posts MSG_LOAD_DATA.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (backPressed) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_NETWORK:
                    // Login is tried only when an email, a cloud token and an active network all
                    // exist. If any one is missing, the cloud step is skipped and the device list
                    // opens directly.
                    if (PreferenceHelper.getUserEmail() != null && PreferenceHelper.getCloudAccessToken() != null && connectivityManager.getActiveNetworkInfo() != null)
                        handler.sendEmptyMessage(MSG_LOGIN);
                    else {
                        openLocalDeviceNoNetwork();
                    }
                    break;
                case MSG_LOGIN:
                    checkLoginInBackground();
                    break;
                case MSG_LOAD_DATA:
                    loadDataInBackground();
                    break;
            }
        }
    };
    private LinearProgressBar progressBar;
    private TextView loadingText;
    private ConnectivityManager connectivityManager;
    private RouterDiscoverDatagram routerDatagram;

    private static final int MSG_LOGIN = 13;
    private static final int MSG_CHECK_NETWORK = 12;
    private static final int MSG_LOAD_DATA = 14;
    /**
     * Route selector read from the "extra_login_type" extra in onCreate. It is -1 when the extra
     * is absent, and that value falls through to the normal boot screen.
     */
    private int loginType = 0;
    /**
     * Secondary selector read from "jump_type"; only case 6 in onCreate looks at it.
     */
    private int jumpType = 0;

    /**
     * The first check runs one second after onCreate, while the boot animation plays.
     */
    private void scheduleNetworkCheck() {
        handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000);
    }

    /**
     * Same as jumpToLoginAdmin, but it also forwards the jump type so LoginAdminActivity receives
     * "jump_type".
     */
    private void jumpToLoginAdminWithType(int jumpType) {
        Intent intentToLoginAdmin = new Intent(this, LoginAdminActivity.class);
        intentToLoginAdmin.putExtra("extra_login_type", 2);
        intentToLoginAdmin.putExtra("jump_type", jumpType);
        // Uses the discovered router's mac when one is held; otherwise it uses the stored mac,
        // with an empty string as the default.
        intentToLoginAdmin.putExtra("extra_router_mac", routerDatagram == null ? PreferenceHelper.getRouterMac("") : routerDatagram.mac);
        startActivity(intentToLoginAdmin);
    }

    private void jumpToTabActivity(String launchType) {
        Intent intentToTabActivity = new Intent(this, TabActivityGroup.class);
        intentToTabActivity.putExtra("launch_type", launchType);
        startActivity(intentToTabActivity);
    }

    private void jumpToLoginAdmin() {
        Intent intentToLoginAdmin = new Intent(this, LoginAdminActivity.class);
        intentToLoginAdmin.putExtra("extra_login_type", 2);
        intentToLoginAdmin.putExtra("extra_router_mac", routerDatagram == null ? PreferenceHelper.getRouterMac("") : routerDatagram.mac);
        startActivity(intentToLoginAdmin);
    }

    private void openAbout() {
        // Request code 1 is the value onActivityResult matches when About closes.
        startActivityForResult(new Intent(this, AboutActivity.class), 1);
    }

    private void openLocalDevice() {
        Intent intentLoadCloudList = new Intent(this, LocalDeviceActivity.class);
        startActivity(intentLoadCloudList);
    }

    private void openAccountLogin() {
        startActivity(new Intent(this, AccountLoginActivity.class));
    }

    private void openLocalDeviceAfterDataLoad() {
        openLocalDevice();
    }

    private void openLocalDeviceNoNetwork() {
        Intent intentLoadCloudList = new Intent(this, LocalDeviceActivity.class);
        startActivity(intentLoadCloudList);
    }

    private void loadDataInBackground() {
        loadingText.setText(R.string.account_loading_data);
        // Runs on a pool thread, so loadAccountData may block without stalling the UI. The device
        // list opens only after loadAccountData returns.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                MainApplication app = MainApplication.instance;
                app.loadAccountData();
                openLocalDeviceAfterDataLoad();
            }
        };
        CachedThreadPool.getExecutor().execute(task);
    }

    private void checkLoginInBackground() {
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        // The token login is a blocking call, so it runs on the pool. It posts its result back
        // with runOnUiThread before it touches the router link, the Handler or any screen.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = CloudApi.loginWithToken(PreferenceHelper.getUserEmail(), PreferenceHelper.getCloudAccessToken());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result of 0 counts as success: the router link switches to cloud
                        // connection type 1 with the saved token, push starts, and data loading
                        // begins 500 ms later. Any other code clears the stored token, stops the
                        // service and opens account login.
                        if (result == 0) {
                            MainApplication.getRouterComm().setCloudConnectionType(1);
                            MainApplication.getRouterComm().setToken(PreferenceHelper.getCloudAccessToken());
                            MainApplication.startPushService(InitAppActivity.this);
                            handler.sendEmptyMessageDelayed(MSG_LOAD_DATA, 500);
                        } else {
                            ToastUtil.showToast(R.string.user_login_fail);
                            PreferenceHelper.clearCloudAccessToken();
                            MainApplication.sendStopServiceBroadcast();
                            openAccountLogin();
                        }
                    }
                });
            }
        };
        CachedThreadPool.getExecutor().execute(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After About closes, a saved cloud token is enough to enable push and open the device
        // list. Without a token, account login opens instead.
        switch (requestCode) {
            case 1:
                // About Us返回
                if (PreferenceHelper.getCloudAccessToken() != null) {
                    MainApplication.setPushEnabled(true);
                    openLocalDevice();
                } else openAccountLogin();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the superclass handles back, so any Handler message still queued is ignored.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought forward and this instance is not the task's root, this
        // extra copy finishes at once instead of starting a second boot sequence.
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        loginType = getIntent().getIntExtra("extra_login_type", -1);
        jumpType = getIntent().getIntExtra("jump_type", -1);
        // Values 3 to 10 route at once and return before any layout is set, so none of the boot
        // views exist for them. Value 3 finishes and kills the process. Value 6 with jumpType 2
        // and appSupportHDToSwtichRouter equal to 1 goes through jumpToLoginAdminWithType; any
        // other combination uses jumpToLoginAdmin.
        switch (loginType) {
            case 3:
                finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
                return;
            case 4:
                jumpToTabActivity("\u72b6\u6001");
                return;
            case 5:
                jumpToTabActivity("\u8bbe\u7f6e");
                return;
            case 6:
                if (jumpType == 2 && MainApplication.appSupportHDToSwtichRouter == 1) {
                    jumpToLoginAdminWithType(jumpType);
                } else {
                    jumpToLoginAdmin();
                }
                return;
            case 7:
                openAccountLogin();
                return;
            case 8:
                openLocalDevice();
                return;
            case 9:
                openAbout();
                return;
            case 10:
                openLocalDeviceNoNetwork();
                return;
        }
        // Reached only when loginType is missing or not one of the listed values.
        setContentView(R.layout.activity_welcome);

        bootImage = (ImageView) findViewById(R.id.bootup_animate);
        // The cast needs the boot image's drawable to be an AnimationDrawable; the animation is
        // started in onResume.
        bootAnimation = (AnimationDrawable) bootImage.getDrawable();
        progressBar = (LinearProgressBar) findViewById(R.id.app_boot_progress_bar);
        // The progress bar and loading text stay hidden until checkLoginInBackground shows them.
        progressBar.setVisibility(View.INVISIBLE);
        loadingText = (TextView) findViewById(R.id.app_boot_loading_tv);
        loadingText.setVisibility(View.INVISIBLE);

        connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        routerDatagram = null;
        backPressed = false;
        scheduleNetworkCheck();
        final ReactApplication reactApplication = (ReactApplication) getApplication();
        final ReactNativeHost host = reactApplication.getReactNativeHost();
        final ReactInstanceManager manager = host.getReactInstanceManager();
        // The bundle is loaded here only if the React context has not started yet or has no
        // catalyst instance; otherwise nothing is started.
        if (!manager.hasStartedCreatingInitialContext() || BundleLoader.getCatalystInstance(host) == null) {
            // Loads "index.bundle" into the context once it is ready, then removes itself, so it
            // runs a single time.
            manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    CatalystInstance catalystInstance = BundleLoader.getCatalystInstance(host);
                    BundleLoader.loadScript(getApplicationContext(), catalystInstance, "index.bundle", false);
                    manager.removeReactInstanceEventListener(this);
                }
            });

            // Start loading the js bundles
            ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation is null when onCreate routed away before setting the layout.
        if (bootAnimation != null) {
            bootAnimation.start();
        }
    }
}
