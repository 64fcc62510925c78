/*
 * Lets the user rename a device and saves the new alias through the cloud API. start passes the
 * device id, the current alias and the maximum byte length, and opens the screen for request code
 * 100; onSetupData reads these values back. While the user types, the alias is checked for byte
 * length and allowed characters, and the save button is enabled only when both checks pass. Saving
 * runs the request on the single-thread pool and shows a loading dialog. On success it returns
 * result code 101 to the caller and closes the screen.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.Validator;

import java.util.regex.Pattern;

public class ModifyDeviceAliasActivity extends TitleBarActivity implements View.OnClickListener{

    /**
     * Upper bound in encoded bytes, not characters; it is 31 when the extra is missing.
     */
    private int maxLength;
    private String deviceId;
    private String alias;
    private TPCommonEditTextCombine aliasEt;
    private ProcessDialog loadingDialog;

    public static void start(Activity activity, String deviceId, String alias, int maxNameLength) {
        Intent intent = new Intent(activity, ModifyDeviceAliasActivity.class);
        intent.putExtra("router_device_id", deviceId);
        intent.putExtra("router_alias", alias);
        intent.putExtra("router_length", maxNameLength);
        // Uses request code 100; the save handler reports success to the caller with result code
        // 101.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Safe to call from the pool thread because the dialog work is posted to the UI thread. It
     * reuses the dialog built in onSetupViews, creates one only if none exists, and never shows it
     * twice.
     */
    private void initLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog == null) {
                    loadingDialog = ProcessDialog.createWithWidth(ModifyDeviceAliasActivity.this, false);
                }
                if(!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    protected void onContentViewReady(View root) {
        super.onContentViewReady(root);
        // onSetupViews dereferences aliasEt, so it must run after this lookup.
        aliasEt = (TPCommonEditTextCombine)root.findViewById(R.id.device_alias_et);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_modify_device_alias);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        deviceId = getIntent().getStringExtra("router_device_id");
        alias = getIntent().getStringExtra("router_alias");
        maxLength = getIntent().getIntExtra("router_length", 31);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_left_2:
                onBackPressed();
                break;
            case R.id.btn_base_title_bar_right:
                // set device alias
                if(TextUtils.isEmpty(aliasEt.getText())) {
                    return;
                }
                // Confirming this dialog reruns r, so a -1 result offers the same request again.
                final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        initLayout();
                        // Blocking call on the pool thread; the alias text is read here, at send
                        // time.
                        final int result = CloudApi.setDeviceAlias(deviceId, aliasEt.getText());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(loadingDialog != null) loadingDialog.dismiss();
                                // 0 shows a toast and closes with result 101, -1 opens the retry
                                // dialog, and any other code shows the app's custom dialog and an
                                // error toast.
                                if(result == 0) {
                                    ToastUtil.showToast(R.string.alias_set_success);
                                    setResult(101);
                                    finish();
                                } else if(result == -1) {
                                    dialog.show();
                                } else {
                                    MainApplication.showCustomDialog(ModifyDeviceAliasActivity.this, result);
                                    Toast.makeText(ModifyDeviceAliasActivity.this, CommonUtils.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };
                dialog.setConfirmAction(r);
                SingleThreadPool.getExecutor().execute(r);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        getLeftButton().setText(R.string.common_cancel);
        getLeftButton().setVisibility(View.VISIBLE);

        getLeftButton().setOnClickListener(this);
        getTitleView().setText(R.string.router_manage_modify_alias);
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setTextColor(getResources().getColorStateList(R.color.text_blue_gray));
        getRightButton().setOnClickListener(this);

        // The tip text includes maxLength, for example 31 when no length was passed.
        aliasEt.setBottomTip(false, CommonUtils.getFormattedString(R.string.router_manage_modify_alias_hint, maxLength), 0);
        aliasEt.getClearEditText().setHint(R.string.router_manage_modify_alias_edit_hint);
        aliasEt.setText(alias);
        // Runs on every edit and sets both the field's state (0 for valid, 2 for error) and
        // whether the save button is enabled.
        aliasEt.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Length counts encoded bytes in the platform default charset, which is UTF-8 on
                // Android. With maxLength 31, "router" is 6 bytes and passes, while 11 CJK
                // characters take 33 bytes and are rejected.
                byte[] bytes = editable.toString().getBytes();
                if(bytes.length > maxLength || bytes.length <= 0) {
                    aliasEt.notifyState(2, new Validator.ValidationResult(-1, CommonUtils.getFormattedString(R.string.router_manage_modify_alias_error, maxLength)));
                    getRightButton().setEnabled(false);
                } else {
                    // Pattern.matches requires the whole string to match, so a single disallowed
                    // character such as '@' fails. The class admits digits, Latin letters,
                    // underscore, hyphen, middle dot, a CJK ideograph range and whitespace.
                    String pattern = "[0-9a-zA-Z_\\-\\u00b7\\u4E00-\\u9FFFF\\s]+$";
                    boolean matches = Pattern.matches(pattern, editable.toString());
                    if(matches) {
                        aliasEt.notifyState(0, null);
                        getRightButton().setEnabled(true);
                    } else {
                        aliasEt.notifyState(2, new Validator.ValidationResult(-1, getString(R.string.router_manage_modify_alias_illegal_error)));
                        getRightButton().setEnabled(false);
                    }
                }
            }
        });
        // Built here so that initLayout finds it non-null and reuses it instead of creating its
        // own.
        loadingDialog = ProcessDialog.createWithTextOption(this, false);
    }
}
