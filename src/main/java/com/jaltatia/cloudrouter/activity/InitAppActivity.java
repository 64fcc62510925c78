/*
 * Entry screen that routes the user. onCreate either finishes, forwards to a screen picked by the
 * extra_login_type extra, or shows the boot animation and posts message 12 to BootHandler.
 * checkBootupMessage logs pending boot-up push messages and starts AppVersionCheckTask on the
 * shared pool. routeByState either shows an update dialog or opens local-device, cloud-login or
 * the remembered cloud device according to login state, network and saved device.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class InitAppActivity extends BaseActivity {
	private ImageView bootImage;
	private AnimationDrawable bootAnimation;

	/*
	 * 用一个变量记录InitAppActivity的状态，如果已经esc了InitAppActivity，设为true，否则为false
	 */
	boolean exitRequested;
	ConnectivityManager connectivityManager;
	private RouterDiscoverDatagram discoverDatagram;

	private int loginType = 0;

	private Handler handler = new BootHandler(this);

	private void startTabActivity(String tabName) {
		Intent intent = new Intent(this, TabActivityGroup.class);
		intent.putExtra("launch_type", tabName);
		startActivity(intent);
	}

	final void checkBootupMessage() {
		ArrayList newbootUpMsg = MainApplication.getPushManager().getBootupMessages(null);
		if (newbootUpMsg != null) {
			LogUtil.info("Has bootup msg to display size "
					+ newbootUpMsg.size());
		} else {
			LogUtil.info("bootup check new app");
		}
		checkAppVersionInBackground();
	}

	private void delayNextStep() {
		// BootHandler receives message 12 one second (1000 ms) after the boot screen is set up,
		// while the animation started in onResume plays.
		handler.sendEmptyMessageDelayed(12, 1000L);
	}

	final void openLoginCloud() {
		startActivity(new Intent(this, LoginCloudActivity.class));
	}

	final void openAbout() {
		startActivityForResult(new Intent(this, AboutActivity.class), 1);
	}

	private void openCloudDevice() {
		startActivity(new Intent(this, CloudDeviceActivity.class));
	}

	private void openLoginAdmin() {
		Intent intent = new Intent(this, LoginAdminActivity.class);
		intent.putExtra("extra_login_type", 2);
		intent.putExtra("extra_router_mac",
				discoverDatagram == null ? PreferenceHelper.getRouterMac("") : discoverDatagram.mac);
		startActivity(intent);
	}

	final void openLocalDevice() {
		startActivity(new Intent(this, LocalDeviceActivity.class));
	}

	final void openCloudDeviceDirect() {
		startActivity(new Intent(this, CloudDeviceActivity.class));
	}

	final void routeByState() {
		// Example: stored version code 25 against installed 24 opens the non-cancelable update
		// dialog, and no routing happens until a button listener acts. 24 against 24, or nothing
		// stored (default 0), clears the update flag and routes by login state.
		if (PreferenceHelper.getAppVersionCode(0) > AppUtil.getAppVersionCode(((Context) this))) {
			WarningDialog localConfirmDialog = new WarningDialog(this);
			localConfirmDialog.setCancelable(false);
			localConfirmDialog.setContentText(PreferenceHelper.getAppVersionLog());
			localConfirmDialog.setContentGravity(3);
			localConfirmDialog.getLeftButton().setText(
					R.string.welcome_update_dialog_ignore);
			localConfirmDialog.getRightButton().setText(
					R.string.welcome_update_dialog_update);
			localConfirmDialog.getLeftButton().setOnClickListener(
					new DialogIgnoreListener(this,
							localConfirmDialog));
			localConfirmDialog.getRightButton().setOnClickListener(
					new DialogUpdateListener(this,
							localConfirmDialog));
			localConfirmDialog.show();
		} else {
			PreferenceHelper.setHasAppUpdate(false);
			/*
			 * 判断是否使用户第一次登陆本帐号
			 */
			if (!MainApplication.isCloudLogin()) {
				// Without a cloud login, an active network of type 1 goes to the local router
				// list; no network, or any other type, goes to cloud login.
				if (connectivityManager.getActiveNetworkInfo() != null
						&& connectivityManager.getActiveNetworkInfo().getType() == 1) {
					openLocalDevice();
				} else {
					openLoginCloud();
				}

			} else {
				/*
				 * 已经登录过，如果存在已经记录的上次操作的设备信息，则直接跳转到设备信息界面，否则进入LoginCloudAccout界面
				 */
				if (PreferenceHelper.getRecentlyDevice() == null
						|| connectivityManager.getActiveNetworkInfo() == null) {
					openLoginCloud();
				} else {
					// The remembered device is set on the shared router communicator with
					// connection type 1 before CloudDeviceActivity opens; LocalDeviceActivity and
					// LoginAdminActivity set the type back to 0 on resume.
					MainApplication.getRouterComm().setCloudConnectionType(1);
					MainApplication.getRouterComm().setCloudDeviceID(PreferenceHelper.getRecentlyDevice());
					openCloudDeviceDirect();
				}
			}
		}
	}

	private void checkAppVersionInBackground() {
		AppVersionCheckTask verTask = new AppVersionCheckTask(this);
		CachedThreadPool
				.getExecutor()
				.execute(verTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 comes from openAbout. On return, whatever the result code, a remembered device
		// re-enables push and opens the cloud device screen; otherwise cloud login opens.
		case 1:
			if (PreferenceHelper.getRecentlyDevice() != null) {
				MainApplication.setPushEnabled(true);
				openCloudDevice();
			} else {
				openLoginCloud();
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitRequested = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launched again while the task was only brought to front
		if ((0x400000 & getIntent().getFlags()) != 0) {
			finish();
		} else {
			loginType = getIntent().getIntExtra("extra_login_type", -1);
			// Other screens relaunch this activity with a login type. 3, sent by
			// LoginCloudActivity's back press, just finishes. 7 and 10 arrive from
			// LocalDeviceActivity and LoginAdminActivity. Any other value, including a missing
			// extra (-1), shows the boot screen.
			if (loginType == 3) {
				finish();
			} else if (loginType == 4) {
				startTabActivity("状态");
			} else if (loginType == 5) {
				startTabActivity("设置");
			} else if (loginType == 6) {
				openLoginAdmin();
			} else if (loginType == 7) {
				openLoginCloud();
			} else if (loginType == 8) {
				openCloudDevice();
			} else if (loginType == 10) {
				openLocalDevice();
			} else if (loginType == 9) {
				openAbout();
			} else {
				setContentView(R.layout.activity_welcome_tplink);

				bootImage = (ImageView) findViewById(R.id.bootup_animate);
				bootAnimation = (AnimationDrawable) bootImage.getDrawable();
				connectivityManager = (ConnectivityManager) MainApplication
						.getAppContext().getSystemService("connectivity");
				discoverDatagram = null;
				this.exitRequested = false;
				delayNextStep();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// bootAnimation stays null when onCreate forwarded or finished instead of showing the boot
		// screen.
		if (bootAnimation != null)
			bootAnimation.start();
	}
}
