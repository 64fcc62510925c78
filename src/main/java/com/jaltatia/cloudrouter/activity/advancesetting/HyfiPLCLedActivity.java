/*
 * Reads whether the PLC is enabled and writes a new setting, each through a blocking router call
 * run on the shared single-thread executor. bindViews fetches the state when setup finishes and
 * sets the switch from the cached hyfi/plc/plc_enable value. Save sends the switch's position
 * through setLedEnabled, and asks for confirmation first when the switch is off. Both requests
 * handle results the same way: 0 is success, -1 opens a two-button dialog that reruns the same
 * task, and any other code shows a custom dialog and an error toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class HyfiPLCLedActivity extends TitleBarActivity {

  private SlipButton ledSwitch;

  /**
   * The runnable is built once so the dialog's confirm action can rerun exactly this request with
   * the same enable value.
   */
  private void setLedEnabled(final boolean enable) {
    final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
    final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, (String) null);
    final Runnable requestTask = new Runnable() {
      public void run() {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.show();
          }
        });

        // Blocks the executor thread until the router replies; the UI is touched only through
        // runOnUiThread.
        final int error = RouterSettingsApi.setPlcEnable(enable);
        Activity current = HyfiPLCLedActivity.this;
        // Results are dropped once the activity is finishing, so nothing is shown on a closing
        // screen.
        if (current != null && !current.isFinishing()) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              loadingDialog.dismiss();

              if (error == 0) {
                // Success closes the screen.
                finish();
              } else {
                if (error == -1) {
                  dialog.show();
                } else {
                  MainApplication.showCustomDialog(activity, error);
                  ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error));
                }
              }
            }
          });
        }
      }
    };
    // 如果用户网络出现问题后选择重试则重新提交当前 plc 设置
    dialog.setConfirmAction(requestTask);
    // 请求数据
    SingleThreadPool.getExecutor().execute(requestTask);
  }

  @Override
  protected void onSetupViews() {
    setTitleText(CommonUtils.getStringSafe(R.string.hyfi_plc_settings_name));
    showBackButton();
    getRightButton().setText(R.string.title_bar_save);
  }

  private void bindViews() {
    final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
    final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, (String) null);
    final Runnable requestTask = new Runnable() {
      public void run() {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.show();
          }
        });

        final int status = RouterSettingsApi.queryPlc();
        Activity current = HyfiPLCLedActivity.this;
        if (current != null && !current.isFinishing()) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              loadingDialog.dismiss();

              if (status == 0) {
                // After a 0 status the value is read from routerComm rather than from this call's
                // return value, and only 1 counts as on.
                boolean plcStatus = routerComm.getSlpIntValue("hyfi", "plc", "plc_enable").getIntValue() == 1;
                ledSwitch.setTurnOn(plcStatus);
              } else {
                if (status == -1) {
                  dialog.show();
                } else {
                  MainApplication.showCustomDialog(activity, status);
                  ToastUtil.showErrorToast(CommonUtils.getErrorMessage(status));
                }
              }
            }
          });
        }
      }
    };
    // 如果用户网络出现问题后选择重试则重新尝试请求当前 plc 状态
    dialog.setConfirmAction(requestTask);
    // 请求数据
    SingleThreadPool.getExecutor().execute(requestTask);

  }


  @Override
  protected void onSetupContent() {
    inflateContent(R.layout.activity_setting_plcled);
  }

  @Override
  protected void onContentViewReady(View view) {
    ledSwitch = (SlipButton) findViewById(R.id.slid_btn_plc);
  }

  @Override
  protected void onSetupData() {

  }

  @Override
  protected void onSetupEvents() {
    getBackButton().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    getRightButton().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Turning the PLC on saves at once; turning it off first asks for confirmation in
        // initLayout.
        if (ledSwitch.getTurnOn()) {
          setLedEnabled(ledSwitch.getTurnOn());
        } else {
          initLayout();
        }

      }
    });
  }

  @Override
  protected void onSetupFinished() {
    // 同步 plc 状态
    bindViews();
  }

  public void initLayout() {
    final WarningDialog dialog = new WarningDialog(context);
    dialog.setContentText(R.string.plc_settings_turn_off_notice_1);
    dialog.getLeftButton().setText(R.string.common_cancel);
    dialog.getRightButton().setText(R.string.common_ok);
    dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
      @Override
      public void onClick(View view) {
        if (view.getId() == dialog.getRightButton().getId()) {
          // The switch is read again when OK is tapped, so the value sent is its position at that
          // moment.
          setLedEnabled(ledSwitch.getTurnOn());
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }
}
