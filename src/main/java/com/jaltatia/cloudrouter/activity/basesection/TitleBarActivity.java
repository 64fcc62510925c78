/*
 * Base activity that places each subclass's screen inside a shared layout with a title bar, an
 * optional warning tip and a content area. onCreate sets that layout, binds the bar views, then
 * calls the setup hooks in a fixed order; onSetupContent is required and is expected to call
 * inflateContent. A touch outside the focused field hides the keyboard and moves focus to the
 * title. For location-permission requests, a follow-up callback can be parked in
 * permissionCallback while the user is in system settings; the next onResume runs it.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog.WarningDialogClickListener;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

public abstract class TitleBarActivity extends Activity {
    /**
     * Both activity and context are set to this in onCreate, for subclasses and helpers to use.
     */
    public Activity activity;
    public RouterComm routerComm;
    private ImageButton btnLeft;
    private Button btnLeft2;
    private Button btnRight;
    private View contentView;
    public Context context;
    private View hostTitleBarHolder;
    /**
     * When true, a tap outside the focused field also moves focus onto the title view; subclasses
     * can turn it off.
     */
    protected boolean focusOnTouch = true;
    private TextView leftTitleText;
    private LinearLayout llLeft;
    private View mLine;
    /**
     * Package-visible so the dialog listeners can park a callback here before opening system
     * settings. onResume runs it once and then clears it.
     */
    Clearable permissionCallback;
    private LinearLayout llWarnTip;
    private TextView tvTitle;
    private TextView tvWarnTip;

    /**
     * Must run after setContentView(R.layout.activity_base); any id missing from that layout
     * leaves its field null.
     */
    private void bindViews() {
        hostTitleBarHolder = findViewById(R.id.layout_base_title_bar);
        tvTitle = (TextView) hostTitleBarHolder.findViewById(R.id.tv_base_title_bar_title);
        btnLeft = (ImageButton) hostTitleBarHolder.findViewById(R.id.btn_base_title_bar_left);
        leftTitleText = (TextView) hostTitleBarHolder.findViewById(R.id.tv_base_title_bar_left);
        btnLeft2 = (Button) findViewById(R.id.btn_base_title_bar_left_2);
        btnRight = (Button) hostTitleBarHolder.findViewById(R.id.btn_base_title_bar_right);
        // llLeft is the content area that inflateContent fills and getContentLayout returns.
        llLeft = (LinearLayout) findViewById(R.id.layout_base_content);
        mLine = findViewById(R.id.view_title_bar_line);
        llWarnTip = (LinearLayout) findViewById(R.id.ll_warn_tip);
        tvWarnTip = (TextView) findViewById(R.id.tv_warn_tip);
    }

    /**
     * The hooks run in this order, so onSetupContent must inflate the content before
     * onContentViewReady receives contentView. If it does not, onContentViewReady gets null.
     */
    private void initLayout() {
        onSetupContent();
        onContentViewReady(contentView);
        onSetupData();
        onSetupViews();
        onSetupEvents();
        onSetupFinished();
    }

    protected void onContentViewReady(View contentView) {
    }

    /**
     * Posts to the UI thread so it can be called from worker threads; showDialog does the same.
     */
    public void dismissDialog(final ProcessDialog dialog) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    public LinearLayout getContentLayout() {
        return this.llLeft;
    }

    public ImageButton getBackButton() {
        return this.btnLeft;
    }

    public void inflateContent(int resource) {
        // The two -1 values are MATCH_PARENT, so the content fills the area in both directions.
        // The view is added only if the content area was found.
        contentView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(resource, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        contentView.setLayoutParams(layoutParams);
        if (llLeft != null) {
            llLeft.addView(contentView);
        }
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches that land on an EditText are left alone, so moving between fields does not close
        // the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !(ViewUtils.findTouchableView(this, (int) event.getRawX(), (int) event.getRawY()) instanceof EditText)) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

            if (ViewUtils.isTouchOutside(v, event)) {
                ViewUtils.hideKeyboard(v.getWindowToken(), imm);
                if (focusOnTouch) {
                    // Moving focus to the title takes it off the field. In touch mode, the title
                    // must first be made focusable in touch mode and use requestFocusFromTouch;
                    // otherwise plain requestFocus is enough.
                    if (this.getTitleView().isInTouchMode()) {
                        this.getTitleView().setFocusableInTouchMode(true);
                        this.getTitleView().requestFocusFromTouch();
                    } else {
                        this.getTitleView().setFocusable(true);
                        this.getTitleView().requestFocus();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }


    public TextView getLeftTitleText() {
        return this.leftTitleText;
    }

    public void setWarnTipText(int resourceId) {
        tvWarnTip.setText(resourceId);
    }

    /**
     * Asks for both coarse and fine location. PermissionRequestCallback then checks the location
     * switch or shows the settings dialogs.
     */
    protected void requestLocationPermission(final Clearable callback) {
        PermissionUtil.requestPermissions(this, new PermissionRequestCallback(this, callback),
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    protected void runWithLocationPermission(final Clearable callback) {
        // If permission is already granted or the tip was shown before, the request goes ahead at
        // once. Otherwise an explanation dialog appears first, and the request is made only after
        // its button is tapped.
        if (AppUtil.hasLocationPermission(this) || PreferenceHelper.isPermissionLocationShown()) {
            requestLocationPermission(callback);
            return;
        }
        final WarningDialog permissionDialog = AppUtil.buildPermissionTipDialog(this);
        permissionDialog.setButtonClickListener(new WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                TitleBarActivity.this.requestLocationPermission(callback);
                permissionDialog.dismiss();
            }
        });
        permissionDialog.show();
        // Stored right after the tip is shown, so every later call skips the tip and requests
        // directly.
        PreferenceHelper.setPermissionLocationShow(true);
    }

    protected abstract void onSetupContent();

    protected void onSetupData() {
    }

    public void setWarnTipVisible(boolean visibility) {
        llWarnTip.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public Button getRightButton() {
        return this.btnRight;
    }

    public Button getLeftButton() {
        return this.btnLeft2;
    }


    public TextView getTitleView() {
        return this.tvTitle;
    }

    public void hideBackButton() {
        if (this.btnLeft != null) {
            this.btnLeft.setVisibility(View.GONE);
        }
    }

    public void hideRightButton() {
        if (this.btnRight != null) {
            this.btnRight.setVisibility(View.GONE);
        }
    }

    public void hideTitleBar() {
        if (hostTitleBarHolder != null) {
            hostTitleBarHolder.setVisibility(View.GONE);
        }
    }

    public void showTitleBar() {
        if (hostTitleBarHolder != null) {
            hostTitleBarHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleLine() {
        this.mLine.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        this.routerComm = MainApplication.getRouterComm();
        this.activity = this;
        this.context = this;
        bindViews();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the parked callback once after the user returns from system settings, then clears
        // it so a later resume does not run it again.
        if (permissionCallback != null) {
            LogUtil.verboseWithTag("BaseActivity", "mPermissionCallback.callback()");
            permissionCallback.clear();
            permissionCallback = null;
        }
    }

    protected void onSetupEvents() {
    }

    protected void onSetupFinished() {
    }

    protected void onSetupViews() {
    }

    public void showBackButton() {
        this.btnLeft.setVisibility(View.VISIBLE);
    }


    @Override
    public void setTitle(int resourceId) {
        // Overrides the Activity title so the text goes into this custom title bar.
        tvTitle.setText(this.getString(resourceId));
    }

    public void showDialog(final ProcessDialog dialog) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
}
