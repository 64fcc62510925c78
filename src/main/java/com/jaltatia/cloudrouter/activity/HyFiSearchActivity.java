/*
 * Runs a scan for HyFi extenders and lets the user add the ones it finds. startSearch and
 * stopSearch are paired through the searching flag. Starting shows the searching layout and a
 * spinning icon in the title bar, then asks CloudApi to begin the scan. Stopping hides the icon,
 * shows the rescan button, cancels both timers and asks the router to stop scanning. Adding an
 * extender sends its idx to CloudApi.addHyfiExts and sets addInProgress. Four layouts are switched
 * so that one is visible at a time, and both timers are also cancelled in onDestroy.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.ExtAddListener;
import com.jaltatia.cloudrouter.activity.adapter.HyfiExtAdapter;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class HyFiSearchActivity extends BaseActivity2 implements
        ExtAddListener {

    Timer searchTimer;
    Timer timeoutTimer;
    /**
     * Each map holds found extenders under string keys; removeExt deletes whole maps from this
     * list.
     */
    List<Map<String, CloudHyfiExtBean>> foundExtMaps;
    List<CloudHyfiExtBean> foundExts;
    /**
     * Guards startSearch and stopSearch, so a second call to either one does nothing until the
     * other has run.
     */
    boolean searching;
    boolean addInProgress;
    private final int searchTimeoutSeconds = 120;
    private int pollCount;

    private View searchingLayout;
    private View timeoutLayout;
    private View failLayout;
    View normalLayout;
    private ListView extList;
    HyfiExtAdapter extAdapter;

    private ImageView loadingIcon;

    @Override
    protected void inflateLayout() {
        setContentLayout(R.layout.activity_hyfi_search_add);
        // The title-bar icon has to exist before showLoadingIcon uses it, and startSearch calls
        // showLoadingIcon.
        addLoadingIcon();
        foundExts = new ArrayList<>();
        foundExtMaps = new ArrayList<>();
    }

    @Override
    protected void findViews(View parent) {
        searchingLayout = findViewById(R.id.hyfi_searching_layout);
        timeoutLayout = findViewById(R.id.hyfi_timeout_layout);
        failLayout = findViewById(R.id.hyfi_fail_layout);
        normalLayout = findViewById(R.id.hyfi_normal_layout);
        extList = (ListView) findViewById(R.id.hyfi_normal_ext_list);
    }

    @Override
    public void onAddClick(final CloudHyfiExtBean ext, int position, View parent) {
        List<String> extIds = new ArrayList<String>();
        // The request carries a one-element list with the tapped extender's idx; the callback gets
        // the row view and the bean.
        extIds.add(ext.idx);
        addInProgress = true;
        CloudApi.addHyfiExts(this, true, null, extIds, new HyfiAddCallback(this, parent, ext));
    }

    @Override
    protected void initData() {
        setTitleText("添加扩展器");
        getLeftButton().setVisibility(View.VISIBLE);
        // The rescan button is set up here but stays invisible until stopSearch shows it.
        getRightButton().setVisibility(View.INVISIBLE);
        getRightButton().setText("重新搜索");
        getRightButton().setOnClickListener(new HyfiRescanListener(this));
    }

    @Override
    protected void bindListeners() {
        getLeftButton().setOnClickListener(new HyfiBackListener(this));
    }

    @Override
    protected void initObjects() {
        extAdapter = new HyfiExtAdapter(this);
        extAdapter.setExtAddListener(this);
        extList.setAdapter(extAdapter);
        extList.setDivider(null);
        searching = false;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        startSearch();
    }

    @Override
    public void onDestroy() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onDestroy();
    }

    private void removeExt(CloudHyfiExtBean ext) {
        Map<String, CloudHyfiExtBean> extMap;
        CloudHyfiExtBean temp = null;
        int i;
        // For each map, temp ends up holding the value of the last key its iterator returns, and
        // that value's idx is compared with ext.idx.
        for (i = 0; i < foundExtMaps.size(); ++i) {
            extMap = foundExtMaps.get(i);
            Set<String> keys = extMap.keySet();
            Iterator<String> keyIter = keys.iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                temp = extMap.get(key);
            }
            if (temp != null) {
                if (TextUtils.equals(temp.idx, ext.idx)) {
                    break;
                }
            }
        }
        // When no map matches, i equals the list size and nothing is removed; otherwise only the
        // first matching map is removed.
        if (i < foundExtMaps.size()) {
            foundExtMaps.remove(i);
        }
    }

    final void showReplugTip() {
        // The found extenders are cleared before the user is asked to power-cycle the extender;
        // the dialog's buttons are handled by ReplugDialogListener.
        foundExts.clear();
        WarningDialog replugDialog = new WarningDialog(
                this);
        replugDialog.setContentText("请先将要添加的扩展器重新上电");
        replugDialog.setContentGravity(1);

        replugDialog.getRightButton().setText(R.string.dialog_ok);
        replugDialog.getLeftButton().setText(R.string.dialog_cancel);
        replugDialog.setButtonClickListener(new ReplugDialogListener(this, replugDialog));
        replugDialog.show();
    }

    final void startSearch() {
        if (!searching) {
            searching = true;
            // Every new search resets the poll counter and clears addInProgress.
            pollCount = 0;
            addInProgress = false;
            showSearchingView();
            showLoadingIcon();
            getRightButton().setVisibility(View.INVISIBLE);
            CloudApi.startHyfiScan(null, false, null, new HyfiSearchCallback(this));
        }
    }

    final void stopSearch() {
        if (searching) {
            searching = false;
            hideLoadingIcon();
            getRightButton().setVisibility(View.VISIBLE);
            // A cancelled Timer cannot take new tasks, so both fields are nulled; this also lets
            // onDestroy skip them.
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            RouterRequestApi.stopScanExt(null, false, null, new HyfiStopCallback(this));
        }
    }

    private void addLoadingIcon() {
        loadingIcon = new ImageView(this);
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.setBackgroundResource(R.drawable.title_bar_loading);
        // The icon is centred vertically, placed left of the title view and given a 5 dp right
        // margin. The cast below requires getTitleBar to be a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.LEFT_OF, getTitleView().getId());
        params.setMargins(0, 0, AppUtil.dpToPx(5.0F),
                0);
        loadingIcon.setLayoutParams(params);
        ((RelativeLayout) getTitleBar()).addView(loadingIcon);
    }

    private void showLoadingIcon() {
        loadingIcon.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(
                MainApplication.getAppContext(), R.anim.round_loading);
        loadingIcon.startAnimation(animation);
    }

    private void hideLoadingIcon() {
        loadingIcon.setVisibility(View.GONE);
        // Clears the animation started by showLoadingIcon as well as hiding the view.
        loadingIcon.clearAnimation();
    }

    /**
     * Each of the four show methods hides the other three layouts, so exactly one is visible after
     * any of them runs.
     */
    final void showSearchingView() {
        timeoutLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
    }

    final void showTimeoutView() {
        searchingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.VISIBLE);
    }

    final void showFailView() {
        searchingLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    final void showNormalView() {
        searchingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
    }
}
