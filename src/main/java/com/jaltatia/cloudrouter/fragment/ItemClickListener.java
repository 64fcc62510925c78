/*
 * Handles taps on a market list row using the ButtonState and plugin id that
 * AppListAdapter.bindView tags onto the row. A row with status "0" goes to handleItemAction; for
 * the 访客网络 item with feature 64 supported, BandGuestCheckTask first checks the band guest state on
 * the pool thread. Any other status goes to handleStatusAction, unless a background sync is
 * running.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;

class ItemClickListener implements View.OnClickListener {
    MarketAllAppsFragment.AppListAdapter adapter;
    /**
     * Value of the row's "name" column, which handleItemAction and this class match against fixed
     * item names.
     */
    String name;

    ItemClickListener(MarketAllAppsFragment.AppListAdapter adapter, String name) {
        this.adapter = adapter;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        LogUtil.debug("Layout onClick");
        // Both tags are set in bindView on itemLayout, which is the view this listener is attached
        // to.
        MarketAllAppsFragment.AppListAdapter.ButtonState buttonState =(MarketAllAppsFragment.AppListAdapter.ButtonState) v.getTag(R.string.button_element);
        final String pluginId = (String) v.getTag(R.string.plugin_id);
        if (buttonState.pluginStatus.equals("0")) {
            LogUtil.debug("plugin open");
            if(name.equals("访客网络") && MainApplication.getRouterComm().isFeatureSupported(64)){
                SingleThreadPool.getExecutor().execute(new BandGuestCheckTask(this,pluginId));
            }else {
                adapter.handleItemAction(pluginId, name);
            }
        } else {
            // While MarketService syncs in the background, status actions are refused with an
            // error toast.
            if(MarketService.backgroundSync){
                ToastUtil.showErrorToast(R.string.sync_with_dut_please_try_later);
                return;
            }
            adapter.handleStatusAction(buttonState.action,buttonState.pluginStatus,buttonState.button,pluginId);
        }
    }
}
