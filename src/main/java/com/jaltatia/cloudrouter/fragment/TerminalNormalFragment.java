/*
 * Lists the router's ordinary hosts with the same HostAdapter as the device view, but uses a
 * single poll timer. onCreateView shows a spinner. loadHostInfo and refreshHosts queue tasks on
 * the cached thread pool, and showHosts sets the adapter's hnat flag, fills it and reveals the
 * list. While the fragment is resumed, a NormalPollTask runs 1000 ms after resume and then at each
 * refresh interval; onPause, onStop and onDestroy cancel it. Row taps open TerminalInfoActivity,
 * and block taps ask for confirmation first.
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
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.IconLoader;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TerminalNormalFragment extends Fragment implements AdapterView.OnItemClickListener, BlockActionListener {

	HostAdapter       hostAdapter;
	/**
	 * Created empty in onCreateView.
	 */
	ArrayList<String> groupNames;
	ArrayList<RouterHostInfoBean> hosts;

	private ListView listView;
	private ImageView progressImage;
	private View      contentLayout;
	private View      loadingLayout;
	/**
	 * Null whenever nothing is scheduled, so onResume never starts a second poll.
	 */
	private Timer     pollTimer;
	private boolean   hnatEnabled;

	private void loadHostInfo() {
		// The task runs on the pool, so this method returns at once.
		LoadNormalHostsTask task = new LoadNormalHostsTask(this);
		CachedThreadPool.getExecutor().execute(task);
	}

	/**
	 * The adapter's hnat flag must be set before setHosts and notifyDataSetChanged. The config
	 * value hnat/main/enable == 1 decides when useHnatConfig is on. Otherwise it needs
	 * sSupportHnat and not hnatRestricted.
	 */
	final void showHosts(ArrayList<RouterHostInfoBean> hosts) {
		// The list is revealed before the rows change.
		showContent();
		if (MainApplication.useHnatConfig) {
			// Reads the router config on every call and keeps a copy in hnatEnabled as well as on
			// the adapter.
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

	final void refreshHosts() {
		loadHostInfo();
		// The two tasks are queued separately, and nothing here orders them.
		RefreshNormalHostsTask task = new RefreshNormalHostsTask(this);
		CachedThreadPool.getExecutor().execute(task);

	}

	private void showLoading() {
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// The progress image must carry an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) progressImage.getDrawable();
		anim.start();
	}

	private void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onBlockClick(final View v, final int position) {
		WarningDialog dialog = new WarningDialog(getActivity());
		dialog.setContentText(R.string.host_settings_not_block_notice);
		dialog.setContentGravity(1);
		dialog.getRightButton().setText(R.string.dialog_ok);
		dialog.getLeftButton().setText(R.string.dialog_cancel);
		// Nothing is blocked here. The view and position go to NormalBlockConfirmListener, which
		// gets the dialog's button clicks.
		dialog.setButtonClickListener(new NormalBlockConfirmListener(this, dialog, v, position));
		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_terminal_normal, container, false);
		listView = (ListView) view.findViewById(R.id.normal_terminal_listvu);
		contentLayout = view.findViewById(R.id.terminal_normal_layout);
		loadingLayout = view.findViewById(R.id.terminal_layout_loading);
		// The id is hyfi_progress_image, as found in this fragment's layout.
		progressImage = (ImageView) view.findViewById(R.id.hyfi_progress_image);
		hostAdapter = new HostAdapter(inflater, new IconLoader(getActivity()));
		hostAdapter.setBlockListener(this);
		listView.setAdapter(hostAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		groupNames = new ArrayList<String>();
		// The fragment stays in the loading state until showHosts calls showContent.
		showLoading();

		return view;
	}

	@Override
	public void onDestroy() {

		// The timer is null-checked and cleared, so repeated lifecycle calls are harmless and
		// onResume can build a fresh one.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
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
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		if (pollTimer == null) {
			pollTimer = new Timer();
			// With a 5000 ms interval, polls run at 1000, 6000 and 11000 ms after resume.
			pollTimer.schedule(new NormalPollTask(this), 1000, AppUtil.getRefreshInterval());
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		if (pollTimer != null) {
			pollTimer.cancel();
			// purge drops the cancelled task from the queue before the reference is released.
			pollTimer.purge();
			pollTimer = null;
		}
		super.onStop();
	}

	public void unbindAction(View v) {
		
	}

}
