/*
 * Shows the auto-login switch and an entry to the admin password screen for the current router
 * device. Flipping the switch opens a confirmation dialog. The dialog's dismiss listener either
 * reverts the switch or writes the choice to router preferences, keyed by the device's MAC plus
 * "autoLogin", "password" or "username". onSetupData must run before any switch change, since it
 * sets account, which the dismiss listener reads.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.DialogInterface;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class LoginManageActivity extends TitleBarActivity {

  private DoubleTextImageViewItem modifyPwdItem;
  private SlipButton autoLoginSwitch;

  private RouterDevice account;
  /**
   * Created on first use and reused; titles, right button text and both listeners are set again on
   * every showing so they match the current autoLogin value.
   */
  private WarningDialog confirmDialog;
  /**
   * Set only by the right button and read by the dismiss listener, which then resets it, so each
   * showing starts unconfirmed.
   */
  private boolean confirmed;

  private void showAutoLoginDialog(final boolean autoLogin) {
    if (confirmDialog == null) {
      confirmDialog = new WarningDialog(this);
      confirmDialog.setButtonMode(2);
      // Cancelable, so back can dismiss it without the right button, leaving confirmed false and
      // reverting the switch.
      confirmDialog.setCancelable(true);
      confirmDialog.getLeftButton().setText(R.string.common_cancel);
      confirmDialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
    }
    //set text
    if (autoLogin) {
      confirmDialog.setTitleText(R.string.advanced_settings_open_auto_login);
      confirmDialog.setContentText(R.string.advanced_settings_open_auto_login_tips);
      confirmDialog.getRightButton().setText(R.string.dhcp_setting_mode_on);
    } else {
      confirmDialog.setTitleText(R.string.advanced_settings_close_auto_login);
      confirmDialog.setContentText(R.string.advanced_settings_close_auto_login_tips);
      confirmDialog.getRightButton().setText(R.string.dhcp_setting_mode_off);
    }
    //set action
    confirmDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
      @Override
      public void onClick(View v) {
        if (v.getId() == confirmDialog.getRightButton().getId()) {
          confirmed = true;
        }
        confirmDialog.dismiss();
      }
    });
    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Any dismissal without the right button puts the switch back to its state before the
        // flip.
        if (!confirmed) {
          autoLoginSwitch.setTurnOn(!autoLogin);
        } else if (autoLogin) {
          PreferenceHelper.setRouterBoolean(account.mac + "autoLogin", true);
        } else {
          // Turning auto-login off also clears the stored password. When connectMode is 2, the
          // stored username is cleared as well.
          PreferenceHelper.setRouterBoolean(account.mac + "autoLogin", false);
          PreferenceHelper.setRouterString(account.mac + "password", null);
          if (MainApplication.connectMode == 2) {
            PreferenceHelper.putRouterString2(account.mac + "username", null);
          }
        }
        confirmed = false;
      }
    });
    confirmDialog.show();
  }

  @Override
  protected void onContentViewReady(View view) {
    modifyPwdItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_modify_admin_pwd);
    autoLoginSwitch = (SlipButton) findViewById(R.id.slid_btn_auto_login);
  }

  @Override
  protected void onSetupContent() {
    inflateContent(R.layout.activity_login_manage);
  }

  @Override
  protected void onSetupViews() {
    setTitle(R.string.advanced_settings_login_manage);
    showBackButton();
    getRightButton().setVisibility(View.GONE);
  }

  @Override
  protected void onSetupData() {
    // Username feature 28 reporting type 2 selects the label that mentions both username and
    // password.
    if (MainApplication.getRouterComm().getUsernameFeatureType(28) == 2) {
      modifyPwdItem.setLeftText(getString(R.string.cloud_account_manage_modify_router_username_password));
    } else {
      modifyPwdItem.setLeftText(getString(R.string.cloud_account_manage_modify_router_password));
    }

    account = MainApplication.deviceManager.getCurrentDevice();
    // The switch starts from the stored per-MAC auto-login flag.
    autoLoginSwitch.setTurnOn(PreferenceHelper.getRouterBoolean(account.mac + "autoLogin"));
  }

  @Override
  protected void onSetupEvents() {
    getBackButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    modifyPwdItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtil.startActivity(LoginManageActivity.this, ModifyAdminPwdActivity.class);
      }
    });

    autoLoginSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
      @Override
      public void onChanged(boolean isChecked) {
        // Each flip opens the dialog with the new position; the preference changes only after the
        // right button confirms it.
        showAutoLoginDialog(isChecked ? true : false);
      }
    });
  }
}
