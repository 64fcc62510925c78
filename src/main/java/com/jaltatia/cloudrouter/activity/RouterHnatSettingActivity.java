/*
 * Reads and saves the router's HNAT on/off state with a single switch. loadData calls fetchHnat,
 * and the save button's listener calls the static saveHnat. Both paths follow the same steps:
 * build a two-button dialog, show a loading dialog with no message, create the task, give the task
 * to the dialog as its confirm action, and run it on CachedThreadPool.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.SlipButton;

public class RouterHnatSettingActivity extends BaseActivity2 {
    SlipButton hnatSwitch;

    // Accessor for the helper classes in this package.
    static void saveHnat(RouterHnatSettingActivity activity, boolean isHnatOn) {
        // Lets listener classes in this package start a save with the switch state they read.
        activity.saveHnat(isHnatOn);
    }

    /**
     * isHnatOn is given to SaveHnatTask when it is built, so the value sent is fixed at the moment
     * of the click.
     */
    private void saveHnat(boolean isHnatOn) {
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(context);
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(context, (String) null);
        SaveHnatTask runnable = new SaveHnatTask(this, loadingDialog, isHnatOn, progressDialog);
        progressDialog.setConfirmAction(runnable);
        CachedThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Called only from loadData here. The task gets the loading dialog, so ending that dialog is
     * left to the task.
     */
    private void fetchHnat() {
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(context);
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(context, (String) null);
        FetchHnatTask runnable = new FetchHnatTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(runnable);
        CachedThreadPool.getExecutor().execute(runnable);
    }

    @Override
    protected void applyLayout() {
        setContentLayout(R.layout.activity_setting_hnat);
    }

    @Override
    protected void bindViews(View view) {
        hnatSwitch = findViewById(R.id.slid_btn_hnat);
    }

    @Override
    protected void initData() {
        setTitleText(CommonUtils.getStringSafe(R.string.hnat_setting_title));
        initTitleBar();
        getRightButton().setText(R.string.title_bar_save);
    }

    @Override
    protected void bindListeners() {
        getBackButton().setOnClickListener(new HnatBackClickListener(this));
        getRightButton().setOnClickListener(new HnatSaveClickListener(this));
    }

    /**
     * This screen reads no router specs, so there is nothing to load.
     */
    @Override
    protected void loadSpecs() {
    }

    @Override
    protected void loadData() {
        fetchHnat();
    }
}
