/*
 * Lets the user pick the WAN connection type from a radio group, or run an automatic detection in
 * the background. The type arrives as an enum ordinal in the "protocol" extra, is mapped to a
 * radio button in initData, and goes back as an ordinal in returnSelectedType, so both ends rely
 * on WanProtocolType's declaration order. Detection runs as an AutoDetectTask on the cached thread
 * pool, and showDetecting and onDetectFinished post their UI changes with runOnUiThread so the
 * worker can call them. While isDetecting is true the back key only shows a toast.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;

/**
 * Wan type selection, auto detect operation and result handle.
 */
public class RouterNetSettingsTypeActivity extends BaseActivity2 {

    // as input.
    // as output.
    WanProtocolType selectedType;

    // View cache
    /** PPPOE、DHCP、STATIC, etc. */
    private RadioGroup typeRadioGroup;
    Button autoDetectButton;
    TextView autoDetectResult;

    // other
    boolean isDetecting;
    ProcessDialog loadingDialog;

    @Override
    protected void setContentLayout() {
        setLayoutResource(R.layout.activity_cloud_wan_settings_type);
    }

    @Override
    protected void findViews(View view) {
        typeRadioGroup = (RadioGroup) findViewById(R.id.rg_cloud_wan_settings_type);
        autoDetectButton = (Button) findViewById(R.id.btn_cloud_wan_settings_type_auto_detect);
        autoDetectResult = (TextView) findViewById(R.id.tv_cloud_wan_settings_auto_detect_result);
    }

    @Override
    protected void initData() {
        // Only DHCP, PPPOE and STATIC have buttons; any other type leaves the group with no button
        // checked.
        switch (selectedType) {
            case DHCP:
                typeRadioGroup.check(R.id.btn_cloud_wan_settings_type_dhcp);
                break;
            case PPPOE:
                typeRadioGroup.check(R.id.btn_cloud_wan_settings_type_pppoe);
                break;
            case STATIC:
                typeRadioGroup.check(R.id.btn_cloud_wan_settings_type_static);
                break;
        }
        setTitle(R.string.wan_settings_type);
        hideTitleBarRight();
        showTitleBarLeft();
    }

    @Override
    protected void setListeners() {
        typeRadioGroup.setOnCheckedChangeListener(new TypeCheckedListener(this));
        getTitleBarLeft().setOnClickListener(new TypeBackClickListener(this));
        autoDetectButton.setOnClickListener(new AutoDetectClickListener(this));
    }

    @Override
    protected void prepareData() {
        // The caller must pass a valid ordinal: the -1 default is not an index of values(), so a
        // missing extra throws ArrayIndexOutOfBoundsException.
        selectedType = WanProtocolType.values()[getIntent().getIntExtra("protocol", -1)];
        // Detection starts off, so back returns the chosen type until a detection begins.
        isDetecting = false;
    }

    /**
     * Set the text of result
     */
    private void showResultText(int resId) {
        // Resolves the string resource and hands it to setResultText, so both routes show the
        // notice the same way.
        setResultText((CharSequence) CommonUtils.getStringSafe(resId));
    }
    
    /**
     * Set the text of result
     */
    private void setResultText(CharSequence txt) {
        ViewUtils.setNoticeText(this, autoDetectResult, txt, false);
    }

    /**
     * Back to the caller, set selected data into intent.
     */
    final void returnSelectedType() {
        Intent intent = new Intent();
        // Sent back as an ordinal, matching how prepareData reads it.
        intent.putExtra("protocol", selectedType.ordinal());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs the detecting state update on the UI thread.
     */
    private void showDetecting() {
        // Posted rather than run directly, so the call works from the background detection thread
        // as well as the UI thread.
        runOnUiThread(new ShowDetectingRunnable(this));
    }

    /**
     * Runs the finished state update on the UI thread.
     */
    final void onDetectFinished() {
        runOnUiThread(new DetectFinishedRunnable(this));
    }

    /**
     * Starts auto detection in the background with a progress dialog.
     */
    final void startAutoDetect() {
        showDetecting();
        // The task receives the dialog and is also set as the dialog's confirm action; its first
        // run starts at once on the cached pool.
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(context);
        AutoDetectTask task = new AutoDetectTask(this, dialog);
        dialog.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * Built while the activity is constructed on the main thread, so DetectHandlerCallback handles
     * its messages on the main looper.
     */
    Handler handler = new Handler(new DetectHandlerCallback(this));

    @Override
    public void onBackPressed() {
        if (isDetecting) {
            // detection still running
            ToastUtil.showToast(R.string.wan_settings_auto_detecting);
        } else {
            returnSelectedType();
        }
    }
}
