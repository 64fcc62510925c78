/*
 * Runs a device search screen that shows exactly one of four panels (searching, timeout, fail,
 * normal) and lists results through WifiSonAdapter2. onCreate calls startSearching, which shows
 * the searching panel, spins a title-bar icon, hides the research button and submits a timeout
 * task. stopSearching reverses this, cancels both timers and submits a refresh task. Searching,
 * loading devices and connecting run as tasks on CachedThreadPool that are handed this activity,
 * so they share its searching and connecting flags, its two device lists and its two Timer fields.
 * Both timers are cancelled again in onDestroy.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.WifiSonAdapter2;
import com.jaltatia.cloudrouter.activity.adapter.WifiSonSearchListener;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.ArrayList;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class WifiSonSearchActivity extends BaseSectionActivity implements WifiSonSearchListener {
    private View searchingLayout;
    private View timeoutLayout;
    private View failLayout;
    private View normalLayout;
    private ListView deviceList;

    /**
     * True from startSearching until stopSearching; each of those methods checks it first, so a
     * repeated call of either does nothing.
     */
    boolean searching;
    /**
     * Set by onConnectClick and reset to false by each new search.
     */
    boolean connecting;
    Timer timeoutTimer;
    Timer refreshTimer;
    WifiSonAdapter2 adapter;

    /**
     * showConfirmDialog empties devices; removeDevice edits only foundDevices.
     */
    ArrayList<WifiSonBean> devices;
    ArrayList<WifiSonBean> foundDevices;

    void showFailLayout() {
        searchingLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    void showNormalLayout() {
        searchingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the first non-null entry of foundDevices whose idx equals bean.idx. When nothing
     * matches, the loop ends with i equal to the size, and the check below treats that as not
     * found. Example: for [A idx "1", null, B idx "2"] and idx "2", the null is skipped, the loop
     * breaks at i = 2 and B is removed; for idx "9", i ends at 3 and nothing is removed.
     */
    void removeDevice(WifiSonBean bean) {
        int i = 0;
        for (i = 0; i < foundDevices.size(); i++) {
            WifiSonBean b = foundDevices.get(i);
            if (b == null) {
                continue;
            }

            if (b.idx.equals(bean.idx)) {
                break;
            }
        }

        if (i < foundDevices.size()) {
            foundDevices.remove(i);
        }
    }

    private void connectDevice(String deviceId, WifiSonBean bean, View view) {
        // The same ConnectWifiSonTask instance is set as the two-button dialog's confirm action
        // and submitted to the pool. It also receives the loading dialog and the row view.
        ProcessDialog dialog = ViewUtils.showLoadingDialog((Activity) this, (String) null);
        SingleInstanceDialog c = ViewUtils.createTwoButtonDialog(this);
        ConnectWifiSonTask loadTask = new ConnectWifiSonTask(this, dialog, deviceId, view, bean, c);
        c.setConfirmAction(loadTask);
        CachedThreadPool.getExecutor().execute(loadTask);
    }

    void startSearch() {
        StartSearchTask loader = new StartSearchTask(this);
        CachedThreadPool.getExecutor().execute(loader);
    }

    void loadDevices() {
        LoadDevicesTask loader = new LoadDevicesTask(this);
        CachedThreadPool.getExecutor().execute(loader);
    }

    void showConfirmDialog() {
        // devices is cleared before the dialog appears, whichever button the user then presses.
        devices.clear();
        WarningDialog confirmDialog = new WarningDialog(this);
        confirmDialog.setContentText(getString(R.string.wifi_son_confirm_connected));
        confirmDialog.setContentGravity(1);
        confirmDialog.getRightButton().setText(R.string.dialog_ok);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        confirmDialog.setButtonClickListener(new ConfirmConnectedListener(this, confirmDialog));
        confirmDialog.show();
    }

    void startSearching() {
        if (searching == false) {
            searching = true;
            connecting = false;

            showSearchingLayout();
            startLoadingAnimation();

            // Hidden until stopSearching shows it again, so the research button cannot start a
            // search while one is running.
            getRightButton().setVisibility(View.INVISIBLE);
            startTimeoutTimer();
        }
    }

    void stopSearching() {
        if (searching == true) {
            searching = false;

            stopLoadingAnimation();
            getRightButton().setVisibility(View.VISIBLE);

            // Both timers are cancelled and nulled so no scheduled timeout or refresh from this
            // round outlives it. A fresh refresh task is submitted afterwards.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            startRefreshTimer();
        }
    }

    private void startTimeoutTimer() {
        // The task gets this activity. No Timer is created here; stopSearching and onDestroy
        // cancel whatever timeoutTimer holds when they run.
        StartTimeoutTask task = new StartTimeoutTask(this);

        CachedThreadPool.getExecutor().execute(task);
    }

    private void startRefreshTimer() {
        StartRefreshTask task = new StartRefreshTask(this);

        CachedThreadPool.getExecutor().execute(task);
    }

    private ImageView loadingIcon;

    /**
     * Builds the spinning icon in code and adds it to the title bar, which must be a
     * RelativeLayout for the cast and the layout rules to work. The icon sits vertically centred
     * just left of the right button with a 5 dp gap, so the right button needs a view id for
     * LEFT_OF. It starts GONE and is shown only by startLoadingAnimation.
     */
    private void addLoadingIcon() {
        loadingIcon = new ImageView(this);
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.setBackgroundResource(R.drawable.title_bar_loading);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.LEFT_OF, getRightButton().getId());
        params.setMargins(0, 0, AppUtil.dpToPx(5.0F), 0);
        loadingIcon.setLayoutParams(params);

        RelativeLayout rl = (RelativeLayout) getTitleBar();
        rl.addView(loadingIcon);
    }

    private void startLoadingAnimation() {
        loadingIcon.setVisibility(View.VISIBLE);

        Animation a = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
        loadingIcon.startAnimation(a);
    }

    private void stopLoadingAnimation() {
        loadingIcon.setVisibility(View.GONE);
        // The animation is cleared as well as the view hidden, so it does not stay attached to the
        // icon.
        loadingIcon.clearAnimation();
    }

    void showSearchingLayout() {
        timeoutLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
    }

    void showTimeoutLayout() {
        searchingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_wifi_son_search_add);

        // startSearching later uses loadingIcon, so the icon must be added here first.
        addLoadingIcon();

        devices = new ArrayList<WifiSonBean>();
        foundDevices = new ArrayList<WifiSonBean>();
    };

    @Override
    protected void initViews(View root) {
        searchingLayout = findViewById(R.id.wifi_son_searching_layout);
        timeoutLayout = findViewById(R.id.wifi_son_timeout_layout);
        failLayout = findViewById(R.id.wifi_son_fail_layout);
        normalLayout = findViewById(R.id.wifi_son_normal_layout);
        deviceList = (ListView) findViewById(R.id.wifi_son_normal_ext_list);
    }

    @Override
    public void onConnectClick(WifiSonBean bean, int pos, View convertView) {
        connecting = true;
        // Disabling the row view blocks a second tap on that row while the connect runs. The
        // bean's idx is passed as the device id.
        convertView.setEnabled(false);

        connectDevice(bean.idx, bean, convertView);
    }

    @Override
    protected void initTitleBar() {
        setTitleText(getString(R.string.add_wifi_son_device));

        getBackButton().setVisibility(View.VISIBLE);

        // Starts hidden; stopSearching makes it visible once a search ends, and clicks go to
        // ResearchClickListener.
        getRightButton().setVisibility(View.INVISIBLE);
        getRightButton().setText(getString(R.string.wifi_son_research_button));
        getRightButton().setOnClickListener(new ResearchClickListener(this));
    }

    @Override
    protected void initData() {
        adapter = new WifiSonAdapter2(this);
        // The activity registers itself as the adapter's connect listener, so connect taps on rows
        // arrive in onConnectClick.
        adapter.setOnConnectListener(this);
        deviceList.setAdapter(adapter);
        deviceList.setDivider(null);
        searching = false;
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // startSearching dereferences the layouts and loadingIcon, so initLayout and initViews
        // must have run by this point.
        startSearching();
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled before super.onDestroy so their scheduled tasks are discarded
        // rather than run against a destroyed activity.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        super.onDestroy();
    }
}
