/*
 * Lists the devices the router has blocked as pages of a ViewPager, with a circle indicator below.
 * Each page is a GridView that holds up to nine hosts. On setup it requests the full host list
 * from FirmwareApi. updateBlockedList keeps only entries whose blocked value is 1, sorts them and
 * posts the screen update. A Timer started in onResume runs HostRefreshTask periodically and is
 * cancelled in onPause, onStop and onDestroy. refreshHosts sends another request only when
 * markRefreshNeeded has run since the last one. The selected host index is shared between threads
 * behind a read-write lock and drives both the page highlight and the jump to the detail screen.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.HostPagerAdapter;
import com.jaltatia.cloudrouter.activity.adapter.HostComparator;
import com.jaltatia.cloudrouter.activity.adapter.HostGridAdapter;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.util.IconHelper;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.NoticeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import com.jaltatia.cloudrouter.util.AppUtil;

public class HostBlockedList extends BaseActivity2 {
    NoticeView emptyView;
    LoadingView loadingView;
    ErrorTryAgain errorView;
    ViewPager viewPager;
    /**
     * Number of grid cells per page; updatePageSelection uses it to turn a list index into a page
     * and a cell.
     */
    static int itemsPerPage = 9;
    CirclePageIndicator pageIndicator;

    ArrayList<RouterHostInfoBean> blockedHosts;
    /**
     * Copy of the previous blockedHosts, taken at the start of every update before the list is
     * cleared.
     */
    ArrayList<RouterHostInfoBean> backupHosts;
    private Timer refreshTimer;

    private IconHelper iconHelper;
    List<GridView> gridViews;
    HostPagerAdapter pagerAdapter;
    /**
     * Index into blockedHosts. A value of -1 means no selection, which jumpAction checks before
     * reading the list.
     */
    private int selectedIndex = 0;
    private final ReadWriteLock indexLock = new ReentrantReadWriteLock();
    /**
     * Set by markRefreshNeeded and cleared by consumeRefreshFlag, both synchronized on this
     * activity, so one mark leads to at most one refresh request.
     */
    private boolean refreshNeeded = false;


    AdapterView.OnItemClickListener itemClickListener = new HostItemClickListener(
            this);

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_info_blocked_list);
    }

    @Override
    protected void onContentViewReady(View parent) {
        emptyView = (NoticeView) findViewById(R.id.ev_host_blocked_empty_view);
        loadingView = (LoadingView) findViewById(R.id.lv_host_blocked_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_host_blocked_error);
        viewPager = (ViewPager) findViewById(R.id.viewpager_host_blocked_list);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator_blocked);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.host_settings_blocked_host);
        showBackButton();
        hideRightButton();
        emptyView.getTxtTextView().setText(R.string.host_settings_blocked_no_host);

        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new HostsBackListener(this));
        errorView.setOnClickListener(new HostsRetryListener(this));
    }

    @Override
    protected void onSetupData() {
        blockedHosts = new ArrayList<>();
        iconHelper = new IconHelper(context);
        gridViews = new ArrayList<>();
        pagerAdapter = new HostPagerAdapter(gridViews);
    }

    @Override
    protected void onSetupFinished() {
        loadingView.startLoading(this);
        FirmwareApi.requestHostList(this, false, null, new BlockedHostsCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is running; a null loadingView still lets the
        // screen close.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot schedule new tasks, so the field is nulled and onResume builds
        // a fresh Timer when the screen returns.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The first refresh runs 2 s after resume, then repeats every
        // AppUtil.getRefreshInterval() milliseconds.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            HostRefreshTask task = new HostRefreshTask(this);
            refreshTimer.schedule(task, 2 * 1000L,
                    AppUtil.getRefreshInterval());
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }

    void showHostInfo(RouterHostInfoBean info) {
        // A null info leaves the header unchanged. The icon is looked up from the first eight
        // characters of info.mac, so a MAC shorter than eight characters makes substring throw.
        if (info != null) {
            ((TextView) findViewById(R.id.tv_hosts_manage_host_blocked_name)).setText(CommonUtils.urlDecode(info.hostname));
            ((TextView) findViewById(R.id.tv_hosts_manage_host_blocked_mac)).setText(String.format(CommonUtils.getStringSafe(R.string.host_settings_info_mac_format), info.mac));
            ((ImageView) findViewById(R.id.iv_hosts_manage_blocked_img)).setImageResource(iconHelper
                    .getIconRes(
                            info.mac.substring(0, 8),
                            2));
        }
    }

    synchronized void updateBlockedList(
            List<Map<String, RouterHostInfoBean>> hosts) {
        // The snapshot is taken before clear(), so backupHosts still holds the previous result
        // while blockedHosts is rebuilt.
        backupHosts = (ArrayList<RouterHostInfoBean>) blockedHosts.clone();
        blockedHosts.clear();
        // Each map in hosts is keyed by MAC, and only values whose blocked field is 1 are kept. An
        // entry that appears in several maps is added once for each map.
        for (int i = 0; i < hosts.size(); ++i) {
            Map<String, RouterHostInfoBean> hostMap = hosts.get(i);
            Set<String> macSet = hostMap.keySet();
            String[] macs = macSet.toArray(new String[macSet.size()]);
            for (String mac : macs) {
                if ((int) (hostMap.get(mac).blocked) == 1) {
                    blockedHosts.add(hostMap.get(mac));
                }
            }
        }
        // The list is ordered by HostComparator before display. runOnUiThread lets the result be
        // shown from whichever thread delivered the host list.
        Collections.sort(blockedHosts, new HostComparator());
        runOnUiThread(new UpdateListRunnable(this));
    }

    public void unbindAction(View view) {
        // Asks the user to confirm the unblock; UnblockConfirmListener receives both the activity
        // and the dialog, so it can act on the choice and close the dialog.
        WarningDialog dialog = new WarningDialog(context);
        dialog.setContentText(R.string.host_settings_not_block_notice);
        dialog.setContentGravity(1);

        dialog.getRightButton().setText(R.string.dialog_ok);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.setButtonClickListener(new UnblockConfirmListener(this, dialog));
        dialog.show();
    }

    public void jumpAction(View view) {
        int currentIndex = getSelectedIndex();
        if (currentIndex != -1) {
            // The selected host goes in the "host" extra, which HostInfoBlockedActivty reads back
            // with getSerializableExtra.
            RouterHostInfoBean host = blockedHosts.get(currentIndex);
            Intent intent = new Intent(context, HostInfoBlockedActivty.class);
            intent.putExtra("host", host);
            context.startActivity(intent);
        }
    }

    void setSelectedIndex(int index) {
        indexLock.writeLock().lock();
        selectedIndex = index;
        indexLock.writeLock().unlock();
    }

    final void refreshHosts() {
        // The flag is tested and cleared in one synchronized step, so timer ticks between marks
        // send no request.
        if (consumeRefreshFlag()) {
            FirmwareApi.requestHostList(null, false, null, new RefreshHostsCallback(this));
        }
    }

    // Highlights the selected host on its page and clears the selection on the other pages
    final void updatePageSelection() {
        int pageId;
        // Worked example with nine per page: selectedIndex 10 gives posId 11, selID 10 % 9 = 1, xx
        // = 11/9 + 1 = 2, so pageId is 1 and the second page highlights cell 1. selectedIndex 8
        // gives posId 9, selID 8, xx = 1, pageId 0. selectedIndex -1 gives pageId -1, so no page
        // matches and all get -1.
        int posId = getSelectedIndex() + 1;
        int selID = (posId - 1) % itemsPerPage;
        int xx = (posId / itemsPerPage) + (posId % itemsPerPage == 0 ? 0 : 1);
        pageId = xx - 1;
        for (int i = 0; i < gridViews.size(); ++i) {
            // Every page's adapter receives a selection, which is -1 on all pages except the
            // target page, and is then redrawn.
            GridView grid = gridViews.get(i);
            ((HostGridAdapter) grid.getAdapter()).setSelectedIndex(
                    i == pageId ? selID : -1);
            ((HostGridAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    final int getSelectedIndex() {
        indexLock.readLock().lock();
        int temp = selectedIndex;
        indexLock.readLock().unlock();
        return temp;
    }

    private synchronized boolean consumeRefreshFlag() {
        if (refreshNeeded) {
            refreshNeeded = false;
            return true;
        }
        return false;
    }

    final synchronized void markRefreshNeeded() {
        refreshNeeded = true;
    }
}
