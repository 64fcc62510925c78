/*
 * Drives the extender search during setup and the exit from it. startSearch and stopSearch bracket
 * a search on the router, and the searching flag turns each one into a no-op when it is repeated;
 * onResume starts the search. Found extenders come in through requestExtList and are merged by idx
 * into HyfiExtView rows, which hyfiContainer and hyfiExtViews hold in step; a row's add button
 * comes back through onAddClick. When the guidance data asks for a Wi-Fi reconnect,
 * configureHyfiWifi sends the new SSIDs and passwords to the router and rebuilds the phone's saved
 * networks. jumpToReconnect later hands the matching credentials and network ID to the reconnect
 * screen.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtEntity;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.AddBtnListener;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.HyfiExtView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class InitHyfiSearchActivity extends Activity implements AddBtnListener {
    /**
     * Its label doubles as state: startSearch sets the literal that finishClickListener compares
     * against, so any other text makes a click unbind the cloud account instead of finishing.
     */
    Button finishButton;

    /**
     * Like reconnectTimer, it is cancelled and set to null by stopSearch, onResume and onDestroy.
     */
    Timer searchTimer;

    TextView searchingLabel;

    TextView cannotFindLabel;

    Timer reconnectTimer;

    /**
     * BSSID of the phone's current Wi-Fi. configureHyfiWifi captures it only when the active
     * network is Wi-Fi, and it is sent to the reconnect screen as the "bssid" extra.
     */
    private String routerBssid;

    private WifiManager wifiManager;

    /**
     * ID that WifiManager.addNetwork returned for the new 2G profile in configureWifiNetworks;
     * jumpToReconnect sends it when selectedBand is BAND_2G.
     */
    private int wifi2GNetId;

    /**
     * The same for the new 5G profile. It is assigned only when supportDualBand is true; otherwise
     * it keeps its default of 0.
     */
    private int wifi5GNetId;

    /**
     * Guard shared by startSearch and stopSearch, so start and stop requests to the router
     * alternate instead of repeating.
     */
    private boolean searching;

    /**
     * Read once in onCreate from the module spec. When false, 5G SSID matching and 5G profile
     * creation are both skipped.
     */
    private boolean supportDualBand;

    /**
     * Band codes stored in selectedBand. jumpToReconnect tests against the literal 1, which equals
     * BAND_2G, and treats every other value as 5G.
     */
    private final int BAND_ALL = 0;

    private final int BAND_2G = 1;

    private final int BAND_5G = 2;

    private final int offlineTimeSeconds = 120;

    /**
     * Whether the phone is connected to one of the router's old SSIDs
     */
    private boolean matchedOldWifi = false;

    /**
     * 连接的频段
     */
    private int selectedBand = BAND_2G;

    private String selectedSsid = "";

    private String selectedPassword = "";

    Handler uiHandler = new Handler();

    /**
     * Wall-clock milliseconds of the latest row that refreshExtList added.
     */
    private double lastAddTime;

    private LinearLayout hyfiContainer;

    /**
     * Rows currently shown. addExtView and removeExtView change this list and hyfiContainer
     * together, and they toggle the container's visibility when the list goes from empty to
     * non-empty and back.
     */
    List<HyfiExtView> hyfiExtViews;

    /**
     * Reset to 0 whenever startSearch gets past its guard.
     */
    int searchCount;

    /**
     * Cleared by startSearch and set once the user taps add on any row.
     */
    boolean connectingExt;

    private View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // startSearch writes exactly this text, so this is the normal finish path. With
            // needWifiReconnect set, it opens the reconnect screen with reason 0 and leaves the
            // search running; otherwise it stops the search and returns to the welcome screen.
            if (finishButton.getText().toString().equals("完成")) {
                if (MainApplication.guidanceEntity.needWifiReconnect) {
                    jumpToReconnect(0);
                } else {
                    stopSearch();
                    jumpToWelcome();
                }
            } else {
                unbindCloud();
            }
        }
    };

    private View.OnClickListener cannotFindClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The label's text picks the action. The restart string re-runs the setup flow; any
            // other text rebuilds the phone's saved Wi-Fi profiles and then calls startSearch,
            // which does nothing if a search is already running.
            if (cannotFindLabel.getText().equals(getString(R.string.init_hyfi_restart_label))) {
                restartSearching();
            } else {
                configureWifiNetworks();
                startSearch();
            }
        }
    };

    /**
     * It stops first, so searching is false afterwards, and it does not start a new search itself.
     * Depending on needWifiReconnect, it either sends the wireless config again or fetches the
     * extender list again.
     */
    final void restartSearching() {
        stopSearch();

        if (MainApplication.guidanceEntity.needWifiReconnect) {
            configureHyfiWifi();
        } else {
            requestExtList();
        }
    }

    /**
     * unbindAmount fills the placeholder in the warning text. The right button unbinds the cloud
     * account; the left one resumes the search, which is a no-op if it is still running. Either
     * button dismisses the dialog.
     */
    private void showUnbindWarning(final int unbindAmount) {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setContentText(String.format(CommonUtils.getStringSafe(R.string.init_hyfi_unbind_warning_title),
                unbindAmount));
        dialog.setContentGravity(Gravity.CENTER);

        dialog.getLeftButton().setText(R.string.init_hyfi_unbind_warning_cancel);
        dialog.getRightButton().setText(R.string.init_hyfi_unbind_warning_confirm);

        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // The right button confirms.
                boolean isConfirm = v == dialog.getRightButton();
                if (isConfirm) {
                    unbindCloud();
                } else {
                    startSearch();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each row is full width and 50 dp high, and it reports its add button to this activity
     * through AddBtnListener. The container becomes visible before the first row goes in.
     */
    private void addExtView(final CloudHyfiExtEntity entity) {
        if (hyfiExtViews.size() == 0) {
            hyfiContainer.setVisibility(View.VISIBLE);
        }

        HyfiExtView view = new HyfiExtView(InitHyfiSearchActivity.this, entity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(50.0f));
        view.setLayoutParams(params);

        view.setAddBtnListener(InitHyfiSearchActivity.this);
        hyfiContainer.addView(view);
        hyfiExtViews.add(view);
    }

    /**
     * @Description: compare device list, delete/add
     */
    private void refreshExtList(final List<Map<String, CloudHyfiExtEntity>> devices) {
        // An empty reply is ignored, so the rows on screen stay as they are instead of being
        // cleared.
        if (devices.size() == 0) {
            return;
        }

        // remove unbound views that are no longer in the list
        for (int i = hyfiExtViews.size() - 1; i >= 0; i--) {
            // The loop walks from the end because removeExtView shrinks hyfiExtViews while it
            // runs. Rows that onAddClick marked bound stay even when the device is no longer
            // reported.
            HyfiExtView view = hyfiExtViews.get(i);
            if (!view.bound && !isExtInList(view, devices)) {
                removeExtView(view);
            }
        }

        // add views for new devices
        for (Map<String, CloudHyfiExtEntity> dev : devices) {
            // Only the values of each map are used, and the last key visited wins. A one-entry map
            // yields its entry; an empty map yields null, which the check below skips.
            CloudHyfiExtEntity ext = null;
            for (String key : dev.keySet()) {
                ext = dev.get(key);
            }

            // Devices already shown are matched by idx and not added twice. Example: with unbound
            // rows "1" and "2" and a reply of "2" and "3", the loop above removes "1" and this
            // step adds only "3".
            if (ext != null && !containsExtEntity(ext)) {
                addExtView(ext);
                lastAddTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Linear search through the reply by idx, reading each map the same way refreshExtList does;
     * compareTo returning 0 means the two strings are equal.
     */
    private boolean isExtInList(HyfiExtView extView,
                                List<Map<String, CloudHyfiExtEntity>> devices) {
        boolean found = false;
        for (Map<String, CloudHyfiExtEntity> dev : devices) {
            CloudHyfiExtEntity item = null;
            for (String key : dev.keySet()) {
                item = dev.get(key);
            }

            if (extView.entity.idx.compareTo(item.idx) == 0) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * A zero error code with a result posts the merge to the UI thread, because refreshExtList
     * changes views. Errors and null results leave the list as it is.
     */
    private void requestExtList() {
        FirmwareApi.getHyfiExtList(this, true, null, 0, new AbstractApiCallback<List<Map<String, CloudHyfiExtEntity>>>() {
            @Override
            protected void onResponse(final ApiResponse<List<Map<String, CloudHyfiExtEntity>>> response) {
                if (response.error.code == 0 && response.result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshExtList(response.result);
                        }
                    });
                }
            }
        });
    }

    /**
     * idx is parsed as a decimal int to compare with extId, so it must be numeric. The break right
     * after the removal is required, because the for-each iterator would throw
     * ConcurrentModificationException once the list has changed.
     */
    private void notifyExtOffline(final int extId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (HyfiExtView extView : hyfiExtViews) {
                    if (Integer.parseInt(extView.entity.idx) == extId) {
                        removeExtView(extView);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Hides the container once the last row is gone, mirroring what addExtView does for the first
     * row.
     */
    private void removeExtView(final HyfiExtView extView) {
        hyfiContainer.removeView(extView);
        hyfiExtViews.remove(extView);
        if (hyfiExtViews.size() == 0) {
            hyfiContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Matching uses idx only, so an entity whose idx is already shown counts as present even if
     * its other fields differ.
     */
    private boolean containsExtEntity(final CloudHyfiExtEntity selectedEntity) {
        boolean found = false;
        for (int i = 0; i < hyfiExtViews.size(); i++) {
            CloudHyfiExtEntity currentEntity = hyfiExtViews.get(i).entity;
            if (currentEntity.idx.compareTo(selectedEntity.idx) == 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns at once while a search is active, so repeated calls from onResume or the dialogs
     * send only one start request. The reply to the start request is ignored.
     */
    final void startSearch() {
        if (searching) {
            return;
        }

        finishButton.setText("完成");
        searchingLabel.setText(getString(R.string.init_hyfi_searching_label));
        cannotFindLabel.setVisibility(View.GONE);
        searching = true;
        searchCount = 0;
        connectingExt = false;
        FirmwareApi.startHyfiSearch(null, false, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
            }
        });
    }

    /**
     * selectedBand 1 (BAND_2G) picks the 2G SSID, password and network ID; any other value picks
     * the 5G ones. Example: after configureHyfiWifi matched the old 5G SSID, selectedBand is 2 and
     * wifi5GNetId is sent. reason travels as "offline_time", and this activity stays on the back
     * stack.
     */
    final void jumpToReconnect(int reason) {
        GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
        Intent i = new Intent(InitHyfiSearchActivity.this, SettingReconnectActivity.class);
        String newSsid = selectedBand == 1 ? guidanceEntity.wifi2GSSID
                : guidanceEntity.wifi5GSSID;
        String newPassword = selectedBand == 1 ? guidanceEntity.wifi2GPWD
                : guidanceEntity.wifi5GPWD;
        i.putExtra("ssid", newSsid);
        i.putExtra("passwd", newPassword);
        i.putExtra("bssid", routerBssid);
        int netId = selectedBand == 1 ? wifi2GNetId : wifi5GNetId;
        i.putExtra("wifimanager_netid", netId);
        i.putExtra("offline_time", reason);

        startActivity(i);
        return;
    }

    /**
     * Does nothing unless a search was started, so each stop request follows a start. The timers
     * are cancelled here as well.
     */
    final void stopSearch() {
        if (!searching) {
            return;
        }

        searching = false;
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        FirmwareApi.stopHyfiSearch(null, false, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
            }
        });
    }

    /**
     * Clears the tracking list before removing the views; the container is hidden whatever is left
     * at index 0.
     */
    final void clearExtViews() {
        hyfiExtViews.clear();

        int children = hyfiContainer.getChildCount();
        // remove from the end so that the indexes stay valid; the first child is kept
        for (int i = children - 1; i >= 1; i--) {
            hyfiContainer.removeViewAt(i);
        }
        hyfiContainer.setVisibility(View.GONE);
    }

    /**
     * On Wi-Fi, the current SSID is compared with the router's old SSIDs to choose the band. The
     * 5G check runs second, so it wins if both match, and it is skipped without dual-band support.
     * If neither matches, selectedBand keeps its earlier value, which starts as BAND_2G.
     */
    private void configureHyfiWifi() {
        GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (CommonUtils.equalsIgnoreQuotes(guidanceEntity.old2GSSID, wifiInfo.getSSID(), false, true)) {
                selectedBand = BAND_2G;
                matchedOldWifi = true;
            }

            if (supportDualBand
                    && CommonUtils.equalsIgnoreQuotes(guidanceEntity.old5GSSID, wifiInfo.getSSID(), false, true)) {
                selectedBand = BAND_5G;
                matchedOldWifi = true;
            }

            routerBssid = wifiInfo.getBSSID();
        }

        // The new SSIDs and passwords go to the router first, and the phone's saved networks are
        // rewritten only after the router reports success. On failure the "cannot find" label
        // appears, so the user can retry through cannotFindClickListener.
        FirmwareApi.setWirelessConfig(this, true, null, supportDualBand, guidanceEntity.wifi2GSSID,
                guidanceEntity.wifi2GPWD, guidanceEntity.wifi5GSSID, guidanceEntity.wifi5GPWD,
                new AbstractApiCallback<Object>() {
                    @Override
                    protected void onResponse(ApiResponse<Object> response) {
                        if (response.error.code == 0) {
                            configureWifiNetworks();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cannotFindLabel.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
    }

    final void jumpToSelectBind() {
        Intent i = new Intent(InitHyfiSearchActivity.this, SelectBindActivity.class);
        startActivity(i);
    }

    final void jumpToWelcome() {
        Intent i = new Intent(InitHyfiSearchActivity.this, WelcomeTPLINKActivity.class);
        i.putExtra("extra_login_type", 4);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Both outcomes are handled on the UI thread, because they start an activity or show a dialog.
     */
    final void unbindCloud() {
        FirmwareApi.unbindCloud(this, true, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(final ApiResponse<Object> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.error.code == 0) {
                            jumpToSelectBind();
                        } else {
                            showFailDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * For each band it deletes any saved profile with the new SSID, so addNetwork does not leave
     * two of them. It then deletes the profile for the old SSID, adds the new one and keeps its
     * network ID. An empty password is passed to createWifiConfiguration as null, and 5G is
     * handled only with dual-band support.
     */
    final void configureWifiNetworks() {
        GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
        WifiConfiguration configOf2g;
        WifiConfiguration newConfigOf2g;
        WifiConfiguration configOf5g;
        WifiConfiguration newConfigOf5g;
        WifiConfiguration oldConfig;

        configOf2g = AppUtil.findConfiguredNetwork(wifiManager, guidanceEntity.wifi2GSSID, false);
        if (configOf2g != null) {
            wifiManager.removeNetwork(configOf2g.networkId);
        }

        String password = guidanceEntity.wifi2GPWD.length() == 0 ? null : guidanceEntity.wifi2GPWD;
        newConfigOf2g = AppUtil.createWifiConfiguration(guidanceEntity.wifi2GSSID, password, true);
        oldConfig = AppUtil.findConfiguredNetwork(wifiManager, guidanceEntity.old2GSSID, false);
        if (oldConfig != null) {
            // The old 2G profile is disabled before it is removed; the old 5G profile below is
            // only removed.
            wifiManager.disableNetwork(oldConfig.networkId);
            wifiManager.removeNetwork(oldConfig.networkId);
        }

        // addNetwork returns -1 when the system rejects the configuration, and that value is
        // stored unchanged.
        wifi2GNetId = wifiManager.addNetwork(newConfigOf2g);

        if (supportDualBand) {
            configOf5g = AppUtil.findConfiguredNetwork(wifiManager, guidanceEntity.wifi5GSSID, false);
            if (configOf5g != null) {
                wifiManager.removeNetwork(configOf5g.networkId);
            }

            password = guidanceEntity.wifi5GPWD.length() == 0 ? null : guidanceEntity.wifi5GPWD;
            newConfigOf5g = AppUtil.createWifiConfiguration(guidanceEntity.wifi5GSSID, password, true);

            oldConfig = AppUtil.findConfiguredNetwork(wifiManager, guidanceEntity.old5GSSID, false);
            if (oldConfig != null) {
                wifiManager.removeNetwork(oldConfig.networkId);
            }

            wifi5GNetId = wifiManager.addNetwork(newConfigOf5g);
        }
    }

    /**
     * The right button closes this activity; any other button only dismisses the dialog.
     */
    final void showFailDialog() {
        final WarningDialog dialog = WarningDialog.create(this);
        dialog.setContentText(getString(R.string.init_hyfi_fail_confirm));
        dialog.setContentGravity(Gravity.CENTER);

        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // The right button confirms.
                boolean isConfirm = v == dialog.getRightButton();
                if (isConfirm) {
                    finish();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the router to add this one extender. connectingExt is set before the reply arrives. On
     * success the row is marked bound on the UI thread, which keeps refreshExtList from removing
     * it.
     */
    @Override
    public void onAddClick(final HyfiExtView view) {
        List<String> extIds = new ArrayList<>();
        extIds.add(view.entity.idx);

        connectingExt = true;

        FirmwareApi.addHyfiExts(this, true, null, extIds, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                if (response.error.code == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.bound = true;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_search_hyfi);

        // Created before any view or callback can reach addExtView or refreshExtList.
        hyfiExtViews = new ArrayList<>();

        finishButton = (Button) findViewById(R.id.init_hyfi_finish_btn);
        finishButton.setOnClickListener(finishClickListener);

        hyfiContainer = (LinearLayout) findViewById(R.id.init_hyfi_contener_layout);

        searchingLabel = (TextView) findViewById(R.id.searching_label);
        cannotFindLabel = (TextView) findViewById(R.id.can_not_find_label);
        cannotFindLabel.setVisibility(View.GONE);
        cannotFindLabel.setOnClickListener(cannotFindClickListener);
        // Must be set before configureHyfiWifi or configureWifiNetworks run, since both branch on
        // it.
        supportDualBand = MainApplication.getModuleSpec().supportFeature(9);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDestroy() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it cannot be used to leave this screen; all
        // other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Leftover timers are cancelled before startSearch, and its guard keeps a resume during an
        // active search from sending another start request.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        startSearch();
        super.onResume();
    }
}
