/*
 * Shows the router's connected hosts as a paged grid and keeps that grid refreshed while the
 * activity is in the foreground. A Timer built in onResume runs HostRefreshTask with this
 * activity, and refreshHostList sends a host-list request only when requestRefresh has set the
 * pending flag since the last request. updateHostList filters and sorts a host-list result on the
 * calling thread, then on the UI thread swaps in the new list, rebuilds the grid pages and
 * re-applies the selection. The selected host is a flat index in currentPage behind its own
 * read-write lock, separate from the object monitor that the other synchronized methods share.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.HostComparator;
import com.jaltatia.cloudrouter.activity.adapter.HostGridAdapter;
import com.jaltatia.cloudrouter.activity.adapter.HostPagerAdapter;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.entity.RouterIfaceMacEntity;
import com.jaltatia.cloudrouter.service.MacUpdateService;
import com.jaltatia.cloudrouter.util.IconHelper;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.WifiUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.HostGridView;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.NoticeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import com.jaltatia.cloudrouter.util.AppUtil;

public class RouterTerminalActivity extends BaseActivity2 {
    /* 刷新标记 */
    private boolean refreshPending = false;
    /**
     * Holds a flat index of the selected host across all pages, not a pager page: jumpAction
     * indexes hostList with it and highlightCurrentItem splits it into page and slot, and -1
     * selects nothing.
     */
    private int currentPage = 0;


    /**
     * Guards only currentPage and is separate from the activity monitor, so getCurrentPage can be
     * read inside or outside the synchronized methods without that monitor.
     */
    private final ReadWriteLock pageLock = new ReentrantReadWriteLock();
    ViewPager viewPager;

    CirclePageIndicator pageIndicator;
    NoticeView emptyView;
    LoadingView loadingView;
    ErrorTryAgain errorView;
    /**
     * Holds one GridView per page and is handed to pagerAdapter in onSetupData; rebuildPages
     * clears and refills this same list rather than replacing it, then notifies the adapter.
     */
    List<GridView> pageViews;
    private HostPagerAdapter pagerAdapter;
    private IconHelper iconHelper;// 设备图标帮助类

    /* Hosts 列表 */
    ArrayList<RouterHostInfoEntity> hostList;
    /* Hosts 列表备份 */
    ArrayList<RouterHostInfoEntity> hostListBackup;
    /**
     * Non-null only from onResume until the next onPause, onStop or onDestroy; a cancelled Timer
     * cannot take new tasks, so each of those sets it to null for onResume to build a fresh one.
     */
    private Timer refreshTimer;// 刷新内容的定时器
    /**
     * Sets how many hosts each grid page holds; onSetupData sets it to 9, which with the three
     * columns set in rebuildPages gives a 3x3 grid.
     */
    int pageSize;


    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_hosts_manage);
    }

    @Override
    protected void onContentViewReady(View v) {
        emptyView = (NoticeView) findViewById(R.id.ev_hosts_manage_empty_view);
        loadingView = (LoadingView) findViewById(R.id.lv_hosts_manage_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_hosts_manage_error);
        viewPager = (ViewPager) findViewById(R.id.viewpager_host_list);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);

    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.host_settings_name);
        getRightButton().setText(R.string.title_bar_block);
        emptyView.getTxtTextView().setText(R.string.host_settings_no_host_connected);
        // pagerAdapter is created in onSetupData, so that step must already have run or the pager
        // gets a null adapter.
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    protected void onSetupData() {
        // Starts empty so jumpAction and rebuildPages can read its size before the first result
        // arrives.
        hostList = new ArrayList<RouterHostInfoEntity>();
        pageViews = new ArrayList<GridView>();
        pagerAdapter = new HostPagerAdapter(pageViews);
        iconHelper = new IconHelper(this.context);
        pageSize = 9;
        startMacUpdateService();
    }

    private void startMacUpdateService() {
        LogUtil.info("start mac update service");
        Intent updateMacIntent = new Intent(RouterTerminalActivity.this,
                MacUpdateService.class);
        startService(updateMacIntent);
    }

    public void jumpAction(View view) {
        int page = getCurrentPage();
        // An index of -1 or one past the end opens the detail screen with no host extra; for
        // example, a stored index of 12 after the list drops to 10 hosts takes this branch.
        if (page == -1 || page >= hostList.size()){
            Intent intent = new Intent(context,HostInfoActivity.class);
            context.startActivity(intent);
        }else {
            // The index is within hostList here, even after a refresh has shortened it.
            RouterHostInfoEntity hostEntity = hostList.get(page);
            Intent intent = new Intent(context,HostInfoActivity.class);
            intent.putExtra("host", hostEntity);
            context.startActivity(intent);
        }
    }

    /**
     * One listener instance is shared by every page's grid; rebuildPages attaches it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new HostItemClickListener(this);
    /**
     * 显示Host信息
     */
    synchronized void showHostInfo(RouterHostInfoEntity hostInfo) {
        // A null host leaves the panel showing whatever was displayed last.
        if (hostInfo == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_hosts_manage_host_name)).setText(CommonUtils.urlDecode(hostInfo.hostname));
        // Speeds are divided by 1024 before formatting; for example, an up_speed of 2048 is passed
        // as 2.0.
        Bundle speedStrUp = CommonUtils.formatSpeed((double) hostInfo.up_speed / 1024.0, 1);
        ((TextView) findViewById(R.id.tv_hosts_manage_host_up_speed)).setText(speedStrUp.getString("speed") + speedStrUp.getString("unit"));
        Bundle speedStrDown = CommonUtils.formatSpeed((double) hostInfo.down_speed / 1024.0, 1);
        ((TextView) findViewById(R.id.tv_hosts_manage_host_down_speed)).setText(speedStrDown.getString("speed") + speedStrDown.getString("unit"));
        ((TextView) findViewById(R.id.tv_hosts_manage_host_ip)).setText(String.format(CommonUtils.getStringSafe(R.string.host_settings_info_ip_format), hostInfo.ip));
        ((TextView) findViewById(R.id.tv_hosts_manage_host_mac)).setText(String.format(CommonUtils.getStringSafe(R.string.host_settings_info_mac_format), hostInfo.mac));
        ((ImageView) findViewById(R.id.iv_hosts_manage_img)).setImageResource(iconHelper.getIconRes(hostInfo.mac.substring(0, 8), 2));
    }

    /**
     * 更新数据
     */
    final synchronized void updateHostList(
            List<Map<String, RouterHostInfoEntity>> hosts, final RouterIfaceMacEntity ifaceMacInfo) {

        // Shallow copy of the previous list, taken before it is replaced.
        hostListBackup = (ArrayList<RouterHostInfoEntity>) hostList.clone();
        // Built as a new list so the current hostList is not modified here; the UI thread swaps it
        // in whole.
        final ArrayList<RouterHostInfoEntity> newHostList = new ArrayList<RouterHostInfoEntity>();
        // Each map may hold several hosts keyed by MAC, and all maps are flattened into one list.
        for (int i = 0; i < hosts.size(); i++) {
            Map<String, RouterHostInfoEntity> hostTmp = hosts.get(i);
            Iterator keys = hostTmp.keySet().iterator();
            while (keys.hasNext()) {
                String macTmp = (String) keys.next();
                RouterHostInfoEntity hostInfoTmp = hostTmp.get(macTmp);
                // Keeps only hosts with blocked == 0, so blocked hosts never appear on this
                // screen.
                if (hostInfoTmp.blocked == 0) {
                    // With a cloud login the host MAC is matched against
                    // WifiUtils.getCurrentMac(); otherwise it is matched against
                    // ifaceMacInfo.host, so ifaceMacInfo must then be non-null.
                    if (MainApplication.isCloudLogin()) {
                        String currentMac = WifiUtils.getCurrentMac();
                        if (CommonUtils.equalsIgnoreCase(hostInfoTmp.mac, currentMac)) {
                            // is_cur_host is written onto the entity taken from the input map, so
                            // the caller's objects change as well.
                            hostInfoTmp.is_cur_host = 1;
                        } else {
                            hostInfoTmp.is_cur_host = 0;
                        }
                    } else {
                        if (CommonUtils.equalsIgnoreCase(hostInfoTmp.mac, ifaceMacInfo.host)) {
                            hostInfoTmp.is_cur_host = 1;
                        } else {
                            hostInfoTmp.is_cur_host = 0;
                        }
                    }

                    newHostList.add(hostTmp.get(macTmp));
                }
            }
        }
        // The list is sorted before it is published, so page and slot positions follow
        // HostComparator's order.
        Collections.sort(newHostList, new HostComparator());
        // The runnable publishes the new list as hostList on the UI thread, where it is read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hostList = newHostList;
                // With no hosts only the empty view is shown; the pages are not rebuilt and
                // currentPage keeps its value.
                if (hostList.size() == 0) {
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Pages are rebuilt first because highlightCurrentItem walks pageViews and
                    // needs an adapter on every grid.
                    rebuildPages();
                    refreshUi();
                    highlightCurrentItem();
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    final void setCurrentPage(int page) {
        pageLock.writeLock().lock();
        currentPage = page;
        pageLock.writeLock().unlock();
    }

    /*
     * 刷新hosts列表
     */
    final void refreshHostList() {
        // consumePendingRefresh tests and clears the flag under the monitor, so two timer ticks
        // after a single requestRefresh send only one request.
        if (consumePendingRefresh()) {
            FirmwareApi.requestHostList(null, false, null, new HostListRequestCallback(this));
        }
    }

    final synchronized void refreshUi() {
        // Only the posting happens under the monitor; PageViewsUiUpdater runs later on the UI
        // thread without it.
        runOnUiThread(new PageViewsUiUpdater(this));
    }

    /**
     * 高亮当前选中的项
     */
    final synchronized void highlightCurrentItem() {
        // Turns the flat index into a page and slot: with pageSize 9, index 10 gives gridIndex 11,
        // itemIndex 1 and pageIndex 1 + 1 - 1 = 1, the second slot of the second page, and index 8
        // gives page 0, slot 8.
        int gridIndex = getCurrentPage() + 1;
        int itemIndex = (gridIndex - 1) % pageSize;
        // pageIndex is ceil(gridIndex / pageSize) - 1; an index of -1 gives gridIndex 0 and
        // pageIndex -1, so no page matches and every grid is cleared below.
        int pageIndex = gridIndex / pageSize + (gridIndex % pageSize == 0 ? 0 : 1)
                - 1;

        for (int i = 0; i < pageViews.size(); i++) {
            HostGridAdapter gridAdapter = (HostGridAdapter) (pageViews
                    .get(i)).getAdapter();
            // Every other page is set to -1, so at most one item is highlighted across the whole
            // pager.
            if (i == pageIndex) {
                gridAdapter.setSelectedIndex(itemIndex);
            } else {
                gridAdapter.setSelectedIndex(-1);
            }
            // Each grid is notified so its cells redraw with the new selection.
            gridAdapter.notifyDataSetChanged();
        }
    }

    /*
     * 重新组织列表页
     */
    final synchronized void rebuildPages() {
        int size = hostList != null ? hostList.size() : 0;
        // An empty or null list returns early and keeps the previous pages.
        if (size == 0) {
            return;
        }

        // Ceiling division: 10 hosts at 9 per page give 1 + 1 = 2 pages, and 9 hosts give exactly
        // 1.
        int pageCount = size / pageSize + (size % pageSize == 0 ? 0 : 1);


        // Every grid is thrown away and built from scratch on each call.
        pageViews.clear();
        for (int i = 0; i < pageCount; i++) {
            HostGridView gridView = new HostGridView(context);
            // Each adapter gets the whole hostList with its page number and page size, not a
            // sub-list.
            HostGridAdapter gridAdapter = new HostGridAdapter(gridView, context, hostList, i, pageSize);
            gridView.setAdapter(gridAdapter);
            gridView.setNumColumns(3);
            gridView.setPadding(0, 0, 0, 0);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setSelector(R.color.transparent_background);
            gridView.setOnItemClickListener(itemClickListener);
            pageViews.add(gridView);
        }


        // Both the pager and its dot indicator are notified so the page count shown matches
        // pageViews.
        pagerAdapter.notifyDataSetChanged();
        pageIndicator.notifyDataSetChanged();
    }

    final int getCurrentPage() {
        int temp;
        pageLock.readLock().lock();
        temp = currentPage;
        pageLock.readLock().unlock();
        return temp;
    }

    private synchronized boolean consumePendingRefresh() {
        if (refreshPending) {
            refreshPending = false;
            return true;
        }

        return false;
    }

    final synchronized void requestRefresh() {
        refreshPending = true;
    }

    @Override
    protected void onSetupEvents() {
        getRightButton().setOnClickListener(new TitleClickListener(this));

        /* errorView点击监听 */
        errorView.setOnClickListener(new ErrorRetryClickListener(this));
    }

    @Override
    protected void onSetupFinished() {
        loadingView.startLoading(this);
        // The loading view starts before the first request so it shows while that host list is
        // fetched; unlike timed refreshes, this request passes the activity as context.
        FirmwareApi.requestHostList(RouterTerminalActivity.this, false, null, new HostListLoadCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, which leaves this activity
        // in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        // This is the same cleanup as in onPause and onStop, and the null check makes a repeat
        // call do nothing.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        // A timer is built only when none exists, so resuming without a pause in between does not
        // start a second one.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first refresh runs after 1000 ms, then repeats at
            // AppUtil.getRefreshInterval().
            refreshTimer.schedule(new HostRefreshTask(this), 1000, AppUtil.getRefreshInterval());
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue before the reference is
            // released.
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }
}
