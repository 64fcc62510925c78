/*
 * Shows the router's connected hosts in a list under an expandable tab header, switching between a
 * loading spinner and the list. onCreateView wires the adapter and starts in the loading state.
 * loadHosts and loadSonWifi queue tasks on the cached thread pool, and showHosts sets the
 * adapter's hnat flag, fills it and reveals the list. onResume starts two repeating timers, a
 * status poll at once and a host poll after 1500 ms, both at AppUtil's refresh interval; onPause,
 * onStop and onDestroy cancel them. Row taps open TerminalInfoActivity, and block taps go through
 * a confirmation dialog first.
 */
package com.jaltatia.cloudrouter.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.BlockActionListener;
import com.jaltatia.cloudrouter.activity.adapter.HostAdapter;
import com.jaltatia.cloudrouter.activity.adapter.HostViewHolder;
import com.jaltatia.cloudrouter.activity.devicemanage.TerminalInfoActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.IconLoader;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ExpandTabView;
import com.jaltatia.cloudrouter.widget.TabSelector;

import java.util.ArrayList;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TerminalDeviceFragment extends Fragment implements AdapterView.OnItemClickListener, BlockActionListener {

	ArrayList<RouterHostInfoBean> hosts;

	/**
	 * selectedTab and selectedFilter are both reset to 0 in onCreateView.
	 */
	int             selectedTab;
	int             selectedFilter;
	private ListView        listView;
	/**
	 * Each timer field is null whenever nothing is scheduled. onResume creates a timer only when
	 * its field is null, so resuming after a pause never stacks a second poll.
	 */
	private Timer           listTimer;
	private Timer           statusTimer;
	/**
	 * Set true in onCreateView and otherwise changed only through setActive.
	 */
	boolean         active;
	HostAdapter     hostAdapter;
	private ImageView       progressImage;
	private View            normalLayout;
	private View            loadingLayout;

	ExpandTabView         expandTabView;
	TabSelector           tabSelector;
	View                  bgView;
	/**
	 * Tabs are matched by reference in indexOfTab; onCreateView starts this list empty.
	 */
	ArrayList<View>       tabViews;
	/**
	 * onCreateView starts this list with a single entry, the first group label.
	 */
	ArrayList<String>     groupNames;
	ArrayList<WifiSonBean> sonWifiList;
	/**
	 * Set true once onCreateView has built the views and lists.
	 */
	boolean               initialized;
	private boolean               hnatEnabled;

	// position of the tab view, or -1 if it is not one of the tabs
	private int indexOfTab(View tab) {
		int index;
		for (index = 0; index < tabViews.size(); index++)
			if (tabViews.get(index) == tab)
				return index;
		return -1;
	}

	void updateTabTitle(View tab, String title) {
		// This runs before the lookup, so it happens even when the tab is unknown or its title is
		// unchanged.
		expandTabView.handleBackPressed();
		int index = indexOfTab(tab);
		// Returns early when the tab isn't registered or already shows the title, so setTabText
		// runs only on a real change. For example, a tab at index 2 that shows "A" and is given
		// "A" is left alone.
		if (index < 0)
			return;
		String tabText = expandTabView.getTabText(index);
		if (tabText.equals(title))
			return;
		expandTabView.setTabText(title, index);
	}

	/**
	 * The hnat flag must be set on the adapter before setHosts and notifyDataSetChanged, so every
	 * row is drawn with the current value. When useHnatConfig is set, only the router config value
	 * hnat/main/enable == 1 enables it. Otherwise it needs sSupportHnat and no hnatRestricted.
	 */
	final void showHosts(ArrayList<RouterHostInfoBean> hosts) {
		// The spinner is swapped for the list before the rows are refreshed.
		hideLoading();
		if (MainApplication.useHnatConfig) {
			// Reads the router config on every call and keeps the result in the hnatEnabled field
			// as well as on the adapter.
			hnatEnabled = MainApplication.getRouterComm().getSlpIntValue("hnat", "main", "enable").getIntValue() == 1;
			
			if(hnatEnabled) {
				hostAdapter.hnatEnabled = true;
			} else {
				hostAdapter.hnatEnabled = false;
			}
		} else if(MainApplication.sSupportHnat && !MainApplication.hnatRestricted) {
			hostAdapter.hnatEnabled = true;
		} else {
			hostAdapter.hnatEnabled = false;
		}
		hostAdapter.setHosts(hosts);
		hostAdapter.notifyDataSetChanged();
	}

	final void loadHosts() {
		// The task runs on the cached thread pool, so this method returns at once without waiting
		// for hosts.
		LoadHostsTask task = new LoadHostsTask(this);
		CachedThreadPool.getExecutor().execute(task);
	}

	final void setupTabSelector() {
		tabSelector.setOnSelectListener(new TabSelectListener(this));
	}

	final void loadSonWifi() {
		LoadSonWifiTask task = new LoadSonWifiTask(this);
		CachedThreadPool.getExecutor().execute(task);
	}

	final void showLoading() {
		normalLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// The layout's progress image must carry an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) progressImage.getDrawable();
		anim.start();
	}

	private void hideLoading() {
		normalLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	public ExpandTabView getExpandTabView() {
        return expandTabView;
    }

	@Override
	public void onBlockClick(final View v, final int position) {
		// Nothing is blocked here. The view and position go to BlockConfirmListener, which gets
		// the dialog's button clicks.
		WarningDialog dialog = new WarningDialog(getActivity());
		dialog.setContentText(R.string.host_settings_not_block_notice);
		dialog.setContentGravity(1);
		dialog.getRightButton().setText(R.string.dialog_ok);
		dialog.getLeftButton().setText(R.string.dialog_cancel);
		dialog.setButtonClickListener(new BlockConfirmListener(this, dialog, v, position));
		dialog.show();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_terminal_normal_by_group, container, false);

		expandTabView = (ExpandTabView) view.findViewById(R.id.drop_down_expand_tabview);
		bgView = view.findViewById(R.id.v_bg);

		groupNames = new ArrayList<String>();
		groupNames.add("全部");

		tabViews = new ArrayList<View>();
		initialized = true;
		selectedFilter = 0;
		selectedTab = 0;
		listView = (ListView) view.findViewById(R.id.normal_terminal_by_group_listvu);
		normalLayout = view.findViewById(R.id.terminal_normal_by_group_layout);
		loadingLayout = view.findViewById(R.id.terminal_by_group_layout_loading);
		progressImage = (ImageView) view.findViewById(R.id.terminal_progress_image);
		hostAdapter = new HostAdapter(inflater, new IconLoader(getActivity()));
		// The adapter reports block taps back to this fragment through onBlockClick.
		hostAdapter.setBlockListener(this);
		listView.setAdapter(hostAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);

		// The fragment stays in the loading state until showHosts calls hideLoading.
		showLoading();
		active = true;

		return view;
	}

	@Override
	public void onDestroy() {
		// Timers are null-checked and cleared so repeated lifecycle calls are harmless and
		// onResume can build fresh ones. A cancelled java.util.Timer cannot schedule again.
		if (listTimer != null) {
			listTimer.cancel();
			listTimer = null;
		}
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Every row's tag is expected to be a HostViewHolder, and rows with no host are ignored.
		HostViewHolder holder = (HostViewHolder) view.getTag();
		if (holder.host == null)
			return;
		Intent intent = new Intent(this.getActivity(), TerminalInfoActivity.class);
		// The bean is passed as an extra named "host", so it has to be Parcelable or Serializable
		// for putExtra to accept it.
		intent.putExtra("host", holder.host);
		this.getActivity().startActivity(intent);
	}

	@Override
	public void onPause() {
		LogUtil.debugWithTag("haha", "onPause");
		if (listTimer != null) {
			listTimer.cancel();
			listTimer = null;
		}
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.debugWithTag("haha", "onResume");
		if (statusTimer == null) {
			statusTimer = new Timer();
			// The status poll starts immediately and the host poll waits 1500 ms. With a 5000 ms
			// interval, status runs at 0, 5000 and 10000 ms, and hosts run at 1500, 6500 and 11500
			// ms.
			statusTimer.schedule(new StatusPollTask(this), 0, AppUtil.getRefreshInterval());
		}
		if (listTimer == null) {
			listTimer = new Timer();
			listTimer.schedule(new HostPollTask(this), 1500, AppUtil.getRefreshInterval());
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		if (listTimer != null) {
			listTimer.cancel();
			// purge drops the cancelled tasks from the timer's queue before the reference is
			// released.
			listTimer.purge();
			listTimer = null;
		}
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer.purge();
			statusTimer = null;
		}
		super.onStop();
	}

}
