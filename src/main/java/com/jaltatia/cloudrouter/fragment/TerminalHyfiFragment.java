/*
 * Manages the HyFi extender page, where exactly one of three layouts is visible at a time:
 * loading, empty, or the extender list. While the fragment is resumed, a timer polls after a 1000
 * ms delay and then at each refresh interval. List, status, add, delete and wireless requests go
 * through CloudApi with callback objects that hold this fragment; methods such as showEmptyView,
 * showListView, refreshUi and showToast are package-private so these helpers can reach them.
 * Deleting and resetting ask for confirmation in a WarningDialog, and renaming opens an
 * InputDialog capped at 31 characters.
 */
package com.jaltatia.cloudrouter.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.HyfiExtActionListener;
import com.jaltatia.cloudrouter.activity.adapter.HyfiExtAdapter;
import com.jaltatia.cloudrouter.activity.devicemanage.HyFiSearchActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.InputDialog;

import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TerminalHyfiFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, HyfiExtActionListener {

	HyfiExtAdapter extAdapter;
	/**
	 * Must be loaded before enableWlan2g, which edits its wlan_host_2g entry in place and then
	 * sends the whole object.
	 */
	WirelessBean wirelessConfig;
	/**
	 * deleteSelectedExt reads idx from this field, so it must be set before that call.
	 */
	CloudHyfiExtBean selectedExt;
	int pendingIndex;
	/**
	 * Cleared to false in onCreateView.
	 */
	boolean hyfiLoaded;
	/**
	 * Holds the row position last chosen for rename.
	 */
	int selectedPosition;

	private View noHyfiLayout;
	private View hyfiLayout;
	private View loadingLayout;
	private ImageView progressImage;
	private Button addButton;
	private ListView extListView;
	/**
	 * Computed once per onCreateView and used only to choose the reset warning text.
	 */
	private boolean hyfiSupported;
	/**
	 * Null whenever nothing is scheduled, so onResume never starts a second poll.
	 */
	private Timer pollTimer;
	private final String logTag = "TerminalHifiFragment";
	/**
	 * Passed to InputDialog.setMaxLength to cap rename input.
	 */
	private final int maxNameLength = 31;

	/**
	 * Each of the three view-state methods makes exactly one layout visible. This one also starts
	 * the spinner, whose drawable must be an AnimationDrawable or the cast throws.
	 */
	private void showLoading() {
		noHyfiLayout.setVisibility(View.GONE);
		hyfiLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		AnimationDrawable anim = (AnimationDrawable) progressImage.getDrawable();
		anim.start();
	}

	void removeExt(int position) {
		// Deletion goes through the adapter by position, with a SetHyfiEnabledCallback bound to
		// this fragment.
		extAdapter.deleteExt(position, new SetHyfiEnabledCallback(this));
	}

	private void showDeleteConfirm(CloudHyfiExtBean ext, int position) {
		WarningDialog dialog = new WarningDialog(getActivity());
		dialog.setContentText(R.string.hyfi_delete_confirm);
		dialog.setContentGravity(1);
		dialog.getRightButton().setText(R.string.dialog_ok);
		dialog.getLeftButton().setText(R.string.dialog_cancel);
		// The ext and its position wait in the listener until a dialog button is clicked.
		dialog.setButtonClickListener(new DeleteHyfiConfirmListener(this, dialog, ext, position));
		dialog.show();
	}

	void showToast(String info) {
		// The toast is posted to the UI thread, so this can be called from any thread.
		getActivity().runOnUiThread(new ShowToastRunnable(this, info));


	}

	private void showRenameDialog(String initValue, String messageText, String idx) {
		final InputDialog inputDialog = new InputDialog(getActivity());
		inputDialog.setTitleText("请输入设备名称:");
		inputDialog.setMaxLength(maxNameLength);
		inputDialog.getEditText().setSingleLine();
		inputDialog.getEditText().setMaxLines(1);
		inputDialog.setOkText(getString(R.string.dialog_ok));
		inputDialog.setCancelText(getString(R.string.dialog_cancel));
		// A null messageText hides the edit text. onExtRenameClick passes "", which keeps the
		// field visible with an empty hint.
		if (messageText == null)
			inputDialog.getEditText().setVisibility(View.GONE);
		else
			inputDialog.getEditText().setHint(messageText);
		if (initValue != null)
			inputDialog.setInputHint(initValue, 0);
		InputFilter orFilter = new NameInputFilter(this, 0);

		inputDialog.getEditText().setFilters(new InputFilter[] { orFilter });
		// The extender idx goes to the confirm listener together with the dialog it reads from.
		inputDialog.setOnConfirmListener(new RenameHyfiConfirmListener(this, idx, inputDialog));
		inputDialog.show();
	}

	final void showEmptyView() {
		noHyfiLayout.setVisibility(View.VISIBLE);
		hyfiLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	final void showListView() {
		noHyfiLayout.setVisibility(View.GONE);
		hyfiLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);

	}

	final void loadHyfiList() {
		CloudApi.getHyfiList(null, false, null, new LoadHyfiListCallback(this));


	}

	final void loadHyfiStatus() {
		CloudApi.getHyfiStatus(null, false, null, new LoadHyfiStatusCallback(this));
	}

	final void deleteSelectedExt() {
		// Unlike the list and status loads, this call passes the activity and true.
		CloudApi.deleteHyfi(getActivity(), true, null, selectedExt.idx, new DeleteHyfiCallback(this));
	}

	final void showResetWarning() {
		WarningDialog dialog = new WarningDialog(getActivity());
		if (hyfiSupported)
			dialog.setContentText(R.string.init_hyfi_wireless_warning_title2);
		else
			dialog.setContentText(R.string.init_hyfi_wireless_warning_title);
		dialog.setContentGravity(3);
		dialog.getLeftButton().setText(R.string.init_hyfi_wireless_warning_cancel);
		dialog.getRightButton().setText(R.string.init_hyfi_wireless_warning_confirm);
		// Nothing is reset until the dialog's listener acts on the click.
		dialog.setButtonClickListener(new ResetHyfiConfirmListener(this, dialog));
		dialog.show();
	}

	@Override
	public void onExtDeleteClick(CloudHyfiExtBean ext, int position, View v) {
		showDeleteConfirm(ext, position);
	}

	@Override
	public void onExtRenameClick(CloudHyfiExtBean ext, int position, View v) {
		selectedPosition = position;
		// The stored name is URL-decoded before it is shown in the dialog.
		showRenameDialog(CommonUtils.urlDecode(ext.name), "", ext.idx);
	}

	@Override
	public void onClick(View v) {


		// Only the add button is handled; clicks on any other id do nothing.
		switch (v.getId()) {

			case R.id.hyfi_add_btn:
				addHyfi();
				break;
		}

	}

	private void addHyfi() {
		CloudApi.requestAddHyfi(getActivity(), true, null, new AddHyfiCallback(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_terminal_hyfi, container, false);

		noHyfiLayout = view.findViewById(R.id.layout_no_hyfi_device);
		hyfiLayout = view.findViewById(R.id.layout_hyfi_device);
		loadingLayout = view.findViewById(R.id.layout_loading);
		addButton = (Button) view.findViewById(R.id.hyfi_add_btn);

		addButton.setOnClickListener(this);
		extListView = (ListView) view.findViewById(R.id.hyfi_ext_listvu);
		extAdapter = new HyfiExtAdapter(getActivity());
		extAdapter.setActionListener(this);
		extListView.setAdapter(extAdapter);
		extListView.setOnItemClickListener(this);
		extListView.setDivider(null);

		progressImage = (ImageView) view.findViewById(R.id.hyfi_progress_image);

		// The feature check is read once per view creation.
		hyfiSupported = MainApplication.getRouterComm().isFeatureSupported(19) || MainApplication.getRouterComm().isFeatureSupported(20);

		// The page starts in the loading state with hyfiLoaded false.
		showLoading();
		hyfiLoaded = false;
		return view;
	}

	@Override
	public void onDestroy() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		super.onDestroy();
	}

	final void openSearch() {
		getActivity().startActivity(new Intent(this.getActivity(), HyFiSearchActivity.class));

	}

	final void enableWlan2g() {
		// This changes the shared wirelessConfig before sending, so the field keeps enable = 1
		// even if the request fails.
		wirelessConfig.wlan_host_2g.enable = 1;
		CloudApi.setWireless(getActivity(), true, null, wirelessConfig, new EnableHyfiCallback(this));


	}

	final void refreshUi() {
		// The refresh is posted to the UI thread, so callers on any thread can use it.
		getActivity().runOnUiThread(new RefreshHyfiUiRunnable(this));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Any non-null tag must be a String, or this cast throws. Only a tag equal to "add" opens
		// the search screen.
		String tag = (String) view.getTag();

		if (tag != null && tag.compareTo("add") == 0) {
			getActivity().startActivity(new Intent(this.getActivity(), HyFiSearchActivity.class));
		}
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
			// The first poll runs after 1000 ms and then repeats every
			// AppUtil.getRefreshInterval() milliseconds.
			pollTimer.schedule(new HyfiPollTask(this), 1000, AppUtil.getRefreshInterval());
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		if (pollTimer != null) {
			pollTimer.cancel();
			// A cancelled Timer cannot be reused, so the field is cleared for onResume to build a
			// new one.
			pollTimer.purge();
			pollTimer = null;
		}
		super.onStop();
	}

}
