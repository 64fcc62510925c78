/*
 * Shows the sub-routers and keeps exactly one of three layouts visible: loading, empty or list.
 * Rows report "more" and "rename" clicks back through WifiSonActionListener. A "more" click saves
 * the row and opens a bottom popup with reboot, delete and reset items, and each item leads to a
 * confirm dialog. Adding, renaming, removing, loading and refreshing each build a task that holds
 * this fragment and run it on CachedThreadPool, so results come back on a pool thread.
 * onCreateView must run before any other method because all of them use the views it finds. A
 * Timer started in onResume runs RefreshTimerTask over and over; onPause, onStop and onDestroy
 * cancel it and set the field back to null.
 */
package com.jaltatia.cloudrouter.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.PopupListAdapter;
import com.jaltatia.cloudrouter.activity.adapter.WifiSonActionListener;
import com.jaltatia.cloudrouter.activity.adapter.WifiSonAdapter;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.InputDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.ArrayList;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * Lists the sub-routers attached to the main router and shows exactly one of three layouts:
 * loading, empty or list. Work goes through CachedThreadPool, and each nested task or listener gets
 * this fragment so it can report back.
 */
public class TerminalWifiSonFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, WifiSonActionListener {
    private final String TAG = "TerminalWifiSonFragment";

    /**
     * Created once in initPopupWindow; showPopupMenu does nothing while this is still null.
     */
    PopupWindow popupWindow;
    private View popupContentView;
    private ListView popupListView;
    ProcessDialog progressDialog;
    ProcessDialog loadingDialog;
    private View noDeviceLayout;
    private View deviceListLayout;
    private View loadingLayout;
    private Button addButton;
    private ListView wifiSonListView;
    WifiSonAdapter wifiSonAdapter;
    private PopupListAdapter popupAdapter;
    private ArrayList<String> popupItems;
    private ImageView loadingImage;
    /**
     * Passed to InputDialog.setMaxLength each time the alias dialog is built.
     */
    private final int MAX_ALIAS_LENGTH = 31;
    // 操作锁，上一个操作未完成前不执行新操作
    boolean operationInProgress;
    // 已连接的子路由列表 
    ArrayList<WifiSonBean> wifiSonBeans;
    /**
     * Set together by onMoreClick just before the popup menu opens, so they name the row that the
     * popup's reboot, delete and reset items act on.
     */
    WifiSonBean pendingBean;
    int pendingPosition;
    // 子路由列表是否加载完成
    boolean isLoaded;
    WifiSonBean selectedBean;
    int selectedPosition;
    // 重命名的子路由位置
    int clickedPosition;
    
    /**
     * Null whenever no periodic refresh is scheduled; onResume creates a timer only in that state,
     * so two resumes in a row never start two timers.
     */
    private Timer refreshTimer;
    
    /**
     * 获取连接到主路由的子路由
     */
    void loadWifiSonDevices() {
        LogUtil.debug("获取连接到主路由的子路由");
        // The task gets only this fragment and runs on a pool thread, not the caller's thread.
        LoadWifiSonTask loadWifiSonTask = new LoadWifiSonTask(this);
        CachedThreadPool.getExecutor().execute(loadWifiSonTask);
        
    }
    
    
    /**
     * 子路由操作 
     * @param operType  操作类型 
     */
    void operateWifiSon(int operType) {
        // The meaning of operType is left to WifiSonAdapter.performOperation; the callback gets
        // this fragment.
        wifiSonAdapter.performOperation(operType, new OperateCallback(this));
    }
    
    
    /**
     * 显示重启子路由的确认框
     */
    void showRebootConfirm(WifiSonBean bean, int position) {
        WarningDialog confirmDialog = new WarningDialog(getActivity());
        confirmDialog.setContentText(R.string.wifi_son_reboot_confirm);
        confirmDialog.setButtonMode(1);
        confirmDialog.getMiddleButton().setText(R.string.dialog_ok);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        // Only the dialog and the bean reach the listener; the position argument is not passed on.
        confirmDialog.setButtonClickListener(new RebootConfirmListener(this, confirmDialog, bean));
        confirmDialog.show();
    }
    
    
    /**
     * 显示提示信息 
     * @param message
     */
    void showToast(String message) {
        // Posts to the UI thread so pool threads can call it; needs the fragment attached, since
        // getActivity() is dereferenced.
        getActivity().runOnUiThread(new ShowToastRunnable(this, message));
    }
    
    
    /**
     * 显示设置别名的对话框
     */
    private void showAliasDialog(String alias, String errorMessage, String deviceId) {
        InputDialog inputDialog = new InputDialog(getActivity());
        inputDialog.setMessage(getString(R.string.wifi_son_set_alias_tips));
        inputDialog.setMaxLength(MAX_ALIAS_LENGTH);
        inputDialog.enableInput();
        inputDialog.setInputType(1);
        inputDialog.setOkText(getString(R.string.dialog_ok));
        inputDialog.setCancelText(getString(R.string.dialog_cancel));
        
        // With a null errorMessage the error view is hidden; any other value is shown through
        // showError.
        if (errorMessage == null) {
            inputDialog.getErrorView().setVisibility(View.GONE);
        } else {
            inputDialog.showError(errorMessage);
        }
        
        // The current alias goes in through setInputHint; with a null alias nothing is preset.
        if (alias != null) {
            inputDialog.setInputHint(alias, 0);
        }
        
        // 输入限制
        InputFilter filter = new AliasInputFilter(this, 0);
        // setFilters installs exactly this array, so this AliasInputFilter is the only filter on
        // the EditText afterwards.
        inputDialog.getEditText().setFilters(new InputFilter[]{filter});
        // deviceId and the dialog go to the confirm listener; the row index is kept separately in
        // clickedPosition.
        inputDialog.setOnConfirmListener(new AliasConfirmListener(this, deviceId, inputDialog));
        inputDialog.show();
    }
    
    
    private void showPopupMenu() {
        if (popupWindow != null) {
            // Anchored to the decor view at bottom center, raised 10dp above the bottom edge.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 
                    ViewUtils.dpToPx(getActivity(), 10.0F));
            
            // Dims the parent activity's window, not this activity's own; getParent() returns null
            // when the activity is not embedded, so this needs a hosting parent activity.
            WindowManager.LayoutParams mPopupMenuWindow = getActivity().getParent().getWindow().getAttributes();
            mPopupMenuWindow.dimAmount = 0.5f;
            mPopupMenuWindow.alpha = 0.5f;
            getActivity().getParent().getWindow().setAttributes(mPopupMenuWindow);
        }
    }
    
    
    /**
     * 显示删除子路由的确认框 
     * @param bean
     * @param position
     */
    void showDeleteConfirm(WifiSonBean bean, int position) {
        WarningDialog confirmDialog = new WarningDialog(getActivity());
        confirmDialog.setContentText(R.string.wifi_son_delete_confirm);
        confirmDialog.setButtonMode(1);
        confirmDialog.getMiddleButton().setText(R.string.dialog_ok);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        // Unlike the reboot and reset confirms, the delete listener also gets the row position.
        confirmDialog.setButtonClickListener(new DeleteConfirmListener(this, confirmDialog, bean, position));
        confirmDialog.show();
    }
    
    
    void renameWifiSon(String alias) {
        // The local loadingDialog hides the field of the same name; the field created in
        // onCreateView is not used here.
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(getActivity());
        
        RenameTask renameTask = new RenameTask(this, loadingDialog, alias, loadingController);
        // The same RenameTask is registered as the controller dialog's confirm action before it is
        // submitted, so that dialog keeps a reference to the running task.
        loadingController.setConfirmAction(renameTask);
        CachedThreadPool.getExecutor().execute(renameTask);
    }
    
    
    private void showLoading() {
        // Each of the three state methods sets all three layouts, so exactly one stays visible
        // whatever state came before.
        noDeviceLayout.setVisibility(View.GONE);
        deviceListLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable)loadingImage.getDrawable()).start();
    }
    
    
    /**
     * 显示重置子路由的确认框
     */
    void showResetConfirm(WifiSonBean bean, int position) {
        WarningDialog confirmDialog = new WarningDialog(getActivity());
        confirmDialog.setContentText(R.string.wifi_son_reset_confirm);
        confirmDialog.setButtonMode(1);
        confirmDialog.getMiddleButton().setText(R.string.dialog_ok);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        confirmDialog.setButtonClickListener(new ResetConfirmListener(this, confirmDialog, bean));
        confirmDialog.show();
    }
    
    
    void removeWifiSon(String oid) {
        // Same pattern as renameWifiSon: loading dialog, controller dialog with the task as
        // confirm action, then submission, keyed here by oid.
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(getActivity());
        
        RemoveTask removeTask = new RemoveTask(this, loadingDialog, oid, loadingController);
        loadingController.setConfirmAction(removeTask);
        CachedThreadPool.getExecutor().execute(removeTask);
    }
    
    
    /**
     * 显示空（没有子路由）的布局
     */
    void showEmptyState() {
        noDeviceLayout.setVisibility(View.VISIBLE);
        deviceListLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    
    /**
     * Only switches layouts; the loading animation is stopped separately through
     * stopLoadingAnimation.
     */
    void showWifiSonList() {
        noDeviceLayout.setVisibility(View.GONE);
        deviceListLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    
    /**
     * 刷新子路由列表的状态 
     */
    void refreshStatus() {
        // Updates row status through RefreshStatusTask, while refreshWifiSonList runs
        // RefreshListTask; both go to the shared pool.
        RefreshStatusTask refreshStatusTask = new RefreshStatusTask(this);
        CachedThreadPool.getExecutor().execute(refreshStatusTask);
    }
    
    
    /**
     *  刷新子路由列表
     *
     */
    void refreshWifiSonList() {
        RefreshListTask refreshListTask = new RefreshListTask(this);
        CachedThreadPool.getExecutor().execute(refreshListTask);
        
    }
    
    
    void addWifiSon() {
        // Same dialog pattern as rename and remove, with no device key because the task picks the
        // target itself.
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(getActivity());
        
        AddTask addTask = new AddTask(this, loadingDialog, loadingController);
        loadingController.setConfirmAction(addTask);
        CachedThreadPool.getExecutor().execute(addTask);
    }
    
    
    void stopLoadingAnimation() {
        // Routed through runOnUiThread so pool or timer threads can call it safely.
        getActivity().runOnUiThread(new StopLoadingRunnable(this));
    }
    
    
    private void initPopupWindow() {
        // Inflated with a null root, so the layout params on the root of popup_listview_simple are
        // not applied.
        popupContentView = getActivity().getLayoutInflater().inflate(R.layout.popup_listview_simple, null);
        popupListView = (ListView)popupContentView.findViewById(R.id.popup_setting_lv);
        
        // popupAdapter must exist before this runs; onCreateView builds it just before calling
        // initPopupWindow.
        popupListView.setAdapter(popupAdapter);
        popupListView.setOnItemClickListener(new PopupItemClickListener(this));
        
        // Built at 300dp by 153dp, but the height is replaced by WRAP_CONTENT right after, so only
        // the 300dp width remains.
        popupWindow = new PopupWindow(popupContentView, ViewUtils.dpToPx(getActivity(), 300.0F),
                ViewUtils.dpToPx(getActivity(), 153.0F));
        popupWindow.setContentView(popupContentView);
        
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimationFromBottom);
        popupWindow.setFocusable(true);
        // Together with the non-null background set below, this lets a touch outside the popup
        // close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        popupWindow.update();
    }
    
    
    private void showSearchConfirm() {
        WarningDialog confirmDialog = new WarningDialog(getActivity());
        confirmDialog.setContentText(R.string.wifi_son_search_confirm);
        confirmDialog.setButtonMode(1);
        // The confirm button reads "next" rather than OK; SearchConfirmListener gets both the
        // fragment and the dialog.
        confirmDialog.getMiddleButton().setText(R.string.wifi_son_add_button_next);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        // 确定后进入搜索子路由
        confirmDialog.setButtonClickListener(new SearchConfirmListener(this, confirmDialog));
        confirmDialog.show();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the add button is handled; any other id falls through without action.
        case R.id.wifi_son_add_btn:
            showSearchConfirm();
            break;
        
        default:
            break;
        }
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_terminal_wifi_son, container, false);
        noDeviceLayout = contentView.findViewById(R.id.layout_no_wifi_son_device);
        deviceListLayout = contentView.findViewById(R.id.layout_wifi_son_device);
        loadingLayout = contentView.findViewById(R.id.layout_loading);
        addButton = (Button)contentView.findViewById(R.id.wifi_son_add_btn);
        addButton.setOnClickListener(this);
        
        wifiSonListView = (ListView)contentView.findViewById(R.id.wifi_son_listvu);
        wifiSonAdapter = new WifiSonAdapter(getActivity());
        // Rows call back into this fragment, which is how onMoreClick and onRenameClick are
        // reached.
        wifiSonAdapter.setActionListener(this);
        wifiSonListView.setAdapter(wifiSonAdapter);
        wifiSonListView.setOnItemClickListener(this);
        wifiSonListView.setDivider(null);
        
        loadingImage = (ImageView)contentView.findViewById(R.id.wifi_son_progress_image);
        // The fragment always starts in the loading layout with isLoaded false, until a task
        // changes the state.
        showLoading();
        isLoaded = false;
        
        // 初始化弹出列表数据适配器 
        popupItems = new ArrayList<String>();
        // Added in this order, so popup positions 0, 1 and 2 are reboot, delete and reset.
        popupItems.add(getString(R.string.wifi_son_reboot_lable));
        popupItems.add(getString(R.string.wifi_son_delete_lable));
        popupItems.add(getString(R.string.wifi_son_reset_lable));
        popupAdapter = new PopupListAdapter(getActivity());
        popupAdapter.setItems(popupItems);
        initPopupWindow();
        operationInProgress = false;
        // Both dialogs are created once per view creation and kept in fields for later use.
        loadingDialog = ProcessDialog.createWithTextOption(getActivity(), true);
        progressDialog = ProcessDialog.createWithTextOption(getActivity(), true);
        return contentView;
    }
    
    
    @Override
    public void onDestroy() {
        // Cancelling here as well covers the case where destruction comes without a prior pause or
        // stop.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
        
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a row whose tag is the String "add" acts; a tag of another type would throw
        // ClassCastException at this cast.
        String tag = (String)view.getTag();
        if (tag != null) {
            if (tag.compareTo("add") == 0) {
                // 添加子路由 
                showSearchConfirm();
            }
        }
    }
    
    
    /**
     * 处理更多操作时点击事件
     */
    @Override
    public void onMoreClick(WifiSonBean selectBean, int position, View view) {
        // Saved before the popup opens so the popup's item handling can find the chosen row.
        pendingBean = selectBean;
        pendingPosition = position;
        showPopupMenu();
    }
    
    @Override
    public void onPause() {
        LogUtil.debugWithTag("haha", "onPause");
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {
        LogUtil.debugWithTag("haha", "onResume");
        // The timer task runs on the Timer's own thread, so UI work from it has to be posted back.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // 首次延迟1s执行，之后按周期刷新
            refreshTimer.schedule(new RefreshTimerTask(this), 1000, AppUtil.getRefreshInterval());
        }
        super.onResume();
    }
    
    /**
     * 是否处于操作状态，上一个操作未完成前不执行当前操作
     */
    public void setOperationInProgress(boolean isInPrgress) {
        // Public so that work finishing elsewhere can clear the lock that operationInProgress
        // stands for.
        operationInProgress = isInPrgress;
    }
    
    @Override
    public void onRenameClick(WifiSonBean selectBean, int position, View view) {
        // 重命名 
        clickedPosition = position;
        // The stored name is URL-decoded for display, and idx is passed as the device id.
        showAliasDialog(CommonUtils.urlDecode(selectBean.name), null, selectBean.idx);
    }
    
    @Override
    public void onStop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // cancel stops future runs and purge drops the cancelled tasks from the timer's queue
            // before the reference is released.
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }
    
}
