/*
 * Shows whether the router's LED light is on and lets the user switch it. onResume and taps on the
 * error layout fetch the status through RouterRequestApi. A reply with error code 0 stores it in
 * led_status and shows the content; anything else shows the error layout. The operate button sends
 * the opposite value and, on success, fetches the status again so the screen follows the router.
 * showLoading, showError and showLightState each leave just one of the loading view, error layout
 * and content layout visible.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.entity.CloudHyFiLightRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.LoadingView;

public class HyfiLightActivity extends TitleBarActivity {

    private LoadingView mLoadingView;
    private LinearLayout mErrorLayout;
    private View mContentLayout;

    private TextView statusTextView;
    private Button operateButton;

    private ImageView lightImgImageView;

    /**
     * Last status read from the router. showLightState treats "1", in any case, as on, and every
     * other value, including null, as off.
     */
    private String led_status;

    @Override
    protected void onContentViewReady(View content) {
        mLoadingView = (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);
        mErrorLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
        mContentLayout = findViewById(R.id.layout_cloud_plc_setting);

        statusTextView = (TextView) findViewById(R.id.tv_hyfi_light_status);
        operateButton = (Button) findViewById(R.id.btn_hyfi_light_operate);

        lightImgImageView = (ImageView) findViewById(R.id.iv_hyfi_light_img);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_hyfi_light);
    }

    /**
     * Back does nothing while the loading view is running; otherwise the activity finishes
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (mLoadingView != null && mLoadingView.isLoading()) {
            return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The status is fetched again on every resume, with the loading view shown meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        initLayout();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindViews();
            }
        });

        // Tapping the error layout repeats the status request.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                initLayout();
            }

        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.hyfi_light_settings_name);
        hideTitleLine();
    }

    /**
     * The operate button stays disabled until a reply arrives, and both callbacks re-enable it on
     * the UI thread.
     */
    private void initLayout() {
        operateButton.setEnabled(false);
        RouterRequestApi.getLedStatus(HyfiLightActivity.this, false, null, new ResultCallback() {
            @Override
            public void onError(TPException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        operateButton.setEnabled(true);
                        showError();
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                // The reply is parsed on the callback thread, and only the view updates are posted
                // to the UI thread.
                final CloudHyFiLightRsp rsp = JsonUtils.fromJson(data, CloudHyFiLightRsp.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        operateButton.setEnabled(true);
                        if (rsp.error_code == 0) {
                            led_status = rsp.status;
                            // 设置显示状态
                            showLightState();
                        } else {
                            showError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Toggles the light: a led_status of "1" sends "0", and any other value sends "1". The button
     * is disabled while the request runs.
     */
    private void bindViews() {
        operateButton.setEnabled(false);
        RouterRequestApi.setLedStatus(HyfiLightActivity.this, true, null, led_status.equalsIgnoreCase("1") ? "0" : "1", new ResultCallback() {
            @Override
            public void onError(TPException e) {
                operateButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String data) {
                int errorCode = JsonUtils.parseErrorCodeRsp(data).error_code;
                if (errorCode == 0) {
                    //设置成功后,再次获取led_status
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            operateButton.setEnabled(true);
                            // led_status still holds the value from before the change, so "1"
                            // means the light was on and the closed message is shown. initLayout
                            // then reads the new status.
                            ToastUtil.showToast(led_status.equalsIgnoreCase("1") ? R.string.hyfi_light_closed : R.string.hyfi_light_opened);
                            initLayout();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            operateButton.setEnabled(true);
                        }
                    });
                    // A nonzero code is turned into a message by CommonUtils.getErrorMessage, and
                    // the status is not fetched again.
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                }
            }
        });
    }

    /**
     * Stops the spinner and shows only the error layout, which can be tapped to retry.
     */
    private void showError() {
        mLoadingView.stopLoading();
        mContentLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mLoadingView.startLoading(this);
        mContentLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the button text, status text, light image and status icon for on or off, then shows
     * only the content layout.
     */
    private void showLightState() {
        if (led_status != null && led_status.equalsIgnoreCase("1")) {
            operateButton.setText(R.string.hyfi_light_close);
            statusTextView.setText(R.string.opened);
            lightImgImageView.setImageResource(R.drawable.setting_light_on);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.setting_light_open);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 16
            // dp square first.
            drawable.setBounds(0, 0, AppUtil.dpToPx(16.0F), AppUtil.dpToPx(16.0F));
            statusTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            operateButton.setText(R.string.hyfi_light_open);
            statusTextView.setText(R.string.closed);
            lightImgImageView.setImageResource(R.drawable.setting_light_off);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.setting_light_close);
            drawable.setBounds(0, 0, AppUtil.dpToPx(16.0F), AppUtil.dpToPx(16.0F));
            statusTextView.setCompoundDrawables(drawable, null, null, null);
        }
        mLoadingView.stopLoading();
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
    }
}
