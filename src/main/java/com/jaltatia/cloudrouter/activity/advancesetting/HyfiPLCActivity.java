/*
 * Loads the name and MAC of a PLC entry from the router, lets the user edit the name, and saves it
 * back. Each resume shows the loading view and calls bindViews, whose response leads to either
 * showPlcInfo or showLoadError; tapping the error layout repeats that load. Saving runs a confirm
 * dialog, then checkScanStatus, then submitName, with a stopScanExt call (requestScanThenSubmit)
 * placed in between when the scan status is not "0". Names travel URL-encoded: they are decoded
 * for display and comparison, and encoded before upload.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.entity.CloudHyfiActionRsp;
import com.jaltatia.cloudrouter.entity.CloudPLCEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.validator.PlcNameValidator;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class HyfiPLCActivity extends TitleBarActivity {

  private LoadingView loadingView;
  private LinearLayout errorLayout;
  private LinearLayout plcLayout;

  private TextView macText;
  private TPCommonEditTextCombine nameEditText;

  /**
   * Set only by a load that returned error code 0; the save handler compares its decoded name with
   * the edited text to detect an unchanged name.
   */
  private CloudPLCEntity plcEntity;

  /**
   * Shared by getNameError, which the text listener, the field validator and submitName all call,
   * so the same rules apply at every point.
   */
  private PlcNameValidator nameValidator = new PlcNameValidator();

  @Override
  protected void onSetupViews() {

    setTitle(R.string.hyfi_plc_settings_name);
    setupNameInput(nameEditText);

    // This check runs after setupNameInput, so the input is configured even when its row ends up
    // hidden for feature 33.
    if (routerComm.isFeatureSupported(33)) {
      // 隐藏 PLC &设备昵称
      findViewById(R.id.layout_plc_setting_name).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onSetupEvents() {

    getBackButton().setVisibility(View.VISIBLE);
    getBackButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // The save button stays invisible until showPlcInfo runs, so this handler is reached only
    // after a load returned error code 0.
    getRightButton().setText("保存");
    getRightButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        WarningDialog dialog;
        // An edited name equal to the decoded stored name gets a notice and nothing is sent; any
        // other text gets a cancel/OK confirmation.
        if (CommonUtils.urlDecode(plcEntity.name).equals(nameEditText.getText())) {
          final WarningDialog unchanged = dialog = new WarningDialog(HyfiPLCActivity.this);
          dialog.setTitleText(R.string.plc_settings_not_change);
          dialog.setButtonMode(1);
          dialog.setContentGravity(1);
          // Only the middle button gets a listener here, and it just closes the notice.
          unchanged.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              unchanged.dismiss();
            }
          });
        } else {
          dialog = new WarningDialog(context);
          dialog.setTitleText(R.string.plc_settings_name_notice_1);
          dialog.setContentText(R.string.plc_settings_name_notice_2);
          dialog.getLeftButton().setText(R.string.common_cancel);
          dialog.getRightButton().setText(R.string.common_ok);
          final WarningDialog confirm = dialog;
          dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
              // Only the right (OK) button starts the save chain; either button dismisses the
              // dialog.
              if (view.getId() == confirm.getRightButton().getId()) {
                checkScanStatus();
              }
              confirm.dismiss();
            }
          });
        }
  
        // One show call covers whichever of the two dialogs was built.
        dialog.show();
      }
    });

    // Retries the load after an error by repeating the same two steps onResume uses.
    errorLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showLoading();
        bindViews();
      }
    });
  }

  @Override
  protected void onSetupContent() {
    inflateContent(R.layout.activity_hyfi_plc);
  }

  @Override
  protected void onContentViewReady(View view) {

    loadingView = (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);
    errorLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
    plcLayout = (LinearLayout) findViewById(R.id.layout_cloud_plc_setting);

    macText = (TextView) findViewById(R.id.plc_mac_tv);
    nameEditText = (TPCommonEditTextCombine) findViewById(R.id.et_layout_plc_setting_name);
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while the loading view is active, which keeps the screen open during a
    // fetch; the null check covers presses before onContentViewReady has bound the view.
    if (loadingView == null || !loadingView.isLoading()) {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refetches on every resume; a load with error code 0 overwrites the field with the router's
    // current name.
    showLoading();
    bindViews();
  }

  private void setupNameInput(final TPCommonEditTextCombine combine) {

    combine.setTitleInput(getString(R.string.hyfi_plc_settings_network_name), false, 0);
    // The length filter caps typed or pasted input at 24 characters.
    combine.getClearEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(24)});

    combine.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
    combine.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
    // 修改下划线间距
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(combine.getUnderLine().getLayoutParams());
    lp.height = AppUtil.dpToPx(0.5f);
    lp.leftMargin = AppUtil.dpToPx(16f);
    lp.rightMargin = 0;
    combine.getUnderLine().setLayoutParams(lp);
    combine.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
    combine.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 80f);

    // State 0 is the valid look: hints and underline hidden, default text colours restored.
    combine.addState(new TPCommonEditTextCombine.StateCallback() {
      @Override
      public void apply(Validator.ValidationResult input) {
        combine.getUnderHintTv().setVisibility(View.GONE);
        combine.getPwdHintLayout().setVisibility(View.GONE);
        combine.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
        combine.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
        combine.getUnderLine().setVisibility(View.GONE);
      }
    }, 0);

    // State 1 is registered with no effect.
    combine.addState(new TPCommonEditTextCombine.StateCallback() {
      @Override
      public void apply(Validator.ValidationResult input) {
      }
    }, 1);

    // State 2 is the error look: the hint under the field shows the validator's message in the
    // alert colour and the underline becomes visible in the alert colour.
    combine.addState(new TPCommonEditTextCombine.StateCallback() {
      @Override
      public void apply(Validator.ValidationResult input) {
        combine.getPwdHintLayout().setVisibility(View.GONE);
        combine.getUnderHintTv().setVisibility(View.VISIBLE);
        combine.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));
        combine.getUnderHintTv().setTextColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
        combine.getUnderHintTv().setText(getNameError(combine));
        combine.getUnderLine().setVisibility(View.VISIBLE);
        combine.getUnderLine()
            .setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
      }
    }, 2);

    combine.setTextChanger(new TPCommonEditText.TextChangeListener() {
      @Override
      public void afterTextChanged(Editable s) {
        // Each edit revalidates; a valid name selects state 0 and enables save, an invalid one
        // selects state 2 and disables save.
        if (TextUtils.isEmpty(getNameError(combine))) {
          combine.notifyState(0, null);

          getRightButton().setEnabled(true);
        } else {
          combine.notifyState(2, null);

          getRightButton().setEnabled(false);
        }
      }
    });

    combine.getClearEditText().setValidator(new Validator() {
      @Override
      public Validator.ValidationResult validate(TPCommonEditText clearEt, String textContent) {
        // Reports -2 with the message when the name fails and null when it passes.
        String nameError = getNameError(combine);
        if (!TextUtils.isEmpty(nameError)) {
          return new Validator.ValidationResult(-2, nameError);
        }
        return null;
      }
    });
  }

  private String getNameError(TPCommonEditTextCombine clearEt) {
    // validate returns a string resource id with 0 meaning the name passes; 0 gives null and any
    // other id gives its resolved message, so callers test the result with TextUtils.isEmpty.
    int stringId = nameValidator.validate(clearEt.getText(), false);

    return stringId == 0 ? null : getString(stringId);
  }

  private void checkScanStatus() {
    // Asks the router for the extender scan status before saving; a nonzero error code or a failed
    // request ends with a toast and no save.
    RouterRequestApi.getScanExtStatus(null, false, null, new ResultCallback() {

      @Override
      public void onSuccess(String rsp) {
        // JSON is parsed on the callback thread, and the result is acted on through runOnUiThread.
        final CloudHyfiActionRsp actionRsp = JsonUtils.fromJson(rsp, CloudHyfiActionRsp.class);
        runOnUiThread(new Runnable() {
          public void run() {
            int errorCode = actionRsp.error_code;
            if (errorCode == 0) {
              // A status of exactly "0" submits at once; any other status first goes through
              // requestScanThenSubmit.
              if (actionRsp.hyfi.scan_ext_status.status.compareTo("0") == 0) {
                submitName();
              } else {
                requestScanThenSubmit();
              }
            } else {
              ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
            }
          }
        });
      }

      @Override
      public void onError(TPException exception) {
        ToastUtil.showErrorToast(exception.getMessage());
      }
    });
  }

  private void bindViews() {
    // Fetches the current PLC name and MAC; a nonzero error code and a failed request both end in
    // showLoadError.
    RouterRequestApi.getPlcName(this, false, null, new ResultCallback() {
      
      @Override
      public void onSuccess(String rsp) {
        final CloudHyfiActionRsp actionRsp = JsonUtils.fromJson(rsp, CloudHyfiActionRsp.class);
        runOnUiThread(new Runnable() {
          public void run() {
            if (actionRsp.error_code == 0) {
              plcEntity = actionRsp.hyfi.plc;
              showPlcInfo();
            } else {
              showLoadError();
            }
          }
        });
      }
      
      @Override
      public void onError(TPException exception) {
        runOnUiThread(new Runnable() {
          public void run() {
            showLoadError();
          }
        });
      }
    });
  }


  private void submitName() {
    // Validates once more as the last check before sending, and shows the message as a toast
    // instead of sending.
    if (!TextUtils.isEmpty(getNameError(nameEditText))) {
      ToastUtil.showErrorToast(getNameError(nameEditText));
      return;
    }

    // The name is URL-encoded before upload, matching the decoding done in showPlcInfo.
    RouterRequestApi.setPlcName(this, true, null, CommonUtils.urlEncode(nameEditText.getText()),
        new ResultCallback() {
          
          @Override
          public void onSuccess(String rsp) {
            int errorCode = JsonUtils.parseErrorCodeRsp(rsp).error_code;
            if (errorCode == 0) {
              runOnUiThread(new Runnable() {
                public void run() {
                  RightResultDialog result = new RightResultDialog(HyfiPLCActivity.this);
                  result.getResultText().setText(R.string.action_result_right);
                  // On error code 0 the success dialog shows for 3000 ms, then runs onBackPressed,
                  // which finishes the screen unless the loading view is active.
                  result.showThenRun(3000, new Runnable() {
                    public void run() {
                      onBackPressed();
                    }
                  });
                }
              });
            } else {
              ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
            }
          }
          
          @Override
          public void onError(TPException exception) {
            ToastUtil.showErrorToast(exception.getMessage());
          }
        });
  }

  /**
   * showLoadError, showLoading and showPlcInfo each make one of the error layout, loading view and
   * content layout visible and hide the other two; the save button is visible only in showPlcInfo.
   */
  private void showLoadError() {
    loadingView.stopLoading();
    plcLayout.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
    errorLayout.setVisibility(View.VISIBLE);
    getRightButton().setVisibility(View.INVISIBLE);
  }

  private void showLoading() {
    loadingView.startLoading(this);
    plcLayout.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    errorLayout.setVisibility(View.GONE);
    getRightButton().setVisibility(View.INVISIBLE);
  }

  private void showPlcInfo() {
    if (plcEntity != null) {
      macText.setText(plcEntity.mac);
      // A null plcEntity leaves the fields unchanged but still reveals the content and the save
      // button.
      nameEditText.setText(CommonUtils.urlDecode(plcEntity.name));
    }

    loadingView.stopLoading();
    loadingView.setVisibility(View.GONE);
    errorLayout.setVisibility(View.GONE);
    plcLayout.setVisibility(View.VISIBLE);
    getRightButton().setVisibility(View.VISIBLE);
  }
  
  private void requestScanThenSubmit() {
    // Calls stopScanExt; on error code 0 it goes on to submitName, otherwise it shows the error
    // message and stops.
    RouterRequestApi.stopScanExt(null, false, null, new ResultCallback() {

      @Override
      public void onSuccess(String rsp) {
        int error = JsonUtils.parseDefaultRsp(rsp).error_code;
        if (error == 0) {
          submitName();
      } else {
          ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error));
      }
      }

      @Override
      public void onError(TPException exception) {
        ToastUtil.showErrorToast(exception.getMessage());
      }
    });
  }
}
