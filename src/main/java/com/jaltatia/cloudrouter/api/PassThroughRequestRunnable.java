/*
 * Runs one cloud passthrough on a pool thread for CloudRequestDialogRunnable, whose retry buttons
 * queue it again unchanged. It repeats the network and DNS check of
 * CloudRequestHelper.passThroughCloudToRouter, posts the request, and then picks a reaction by the
 * cloud error_code. Every dialog change goes to the UI thread through small Runnables that read
 * this object's dialogs and its parent's showProgression flag. Only error_code 0 reaches
 * resultCallback.onSuccess. A TPException, including one thrown here for an unlisted code, reaches
 * onError after the network-error dialog is posted.
 */
package com.jaltatia.cloudrouter.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.net.NetworkClient;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.json.JSONException;
import org.json.JSONObject;

class PassThroughRequestRunnable implements Runnable {
    /**
     * The parent builds these dialogs on the UI thread, and this class touches them only through
     * runOnUiThread.
     */
    final CloudRequestDialogRunnable parent;
    final ProcessDialog processDialog;
    final WarningDialog warningDialog;
    final SingleInstanceDialog dialog;

    PassThroughRequestRunnable(CloudRequestDialogRunnable thiz, ProcessDialog processDialog, WarningDialog warningDialog, SingleInstanceDialog dialog) {
        this.parent = thiz;
        this.processDialog = processDialog;
        this.warningDialog = warningDialog;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        WifiManager wifiManager;
        CloudDefaultRsp defaultRsp;
        // The progress dialog is shown asynchronously on the UI thread; the request below does not
        // wait for it.
        if (parent.showProgression) {
            parent.activity.runOnUiThread(new ShowProgressRunnable(this));
        }
        try {
            boolean cloudServerIsCurrentValid = true;
            ConnectivityManager conn = (ConnectivityManager) MainApplication.getAppContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null || conn.getActiveNetworkInfo() == null) {
                throw new TPException(-9999, "no network exception");
            }
            int networktype = conn.getActiveNetworkInfo().getType();
            if (networktype == ConnectivityManager.TYPE_MOBILE) {
                cloudServerIsCurrentValid = true;
            } else if (networktype == ConnectivityManager.TYPE_WIFI) {

                wifiManager = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    LogUtil.debug("dns address " + Formatter.formatIpAddress(wifiManager.getDhcpInfo().dns1));
                    cloudServerIsCurrentValid = CloudRequestHelper.isRouterDnsReachable(Formatter.formatIpAddress(wifiManager.getDhcpInfo().dns1));
                } else {
                    cloudServerIsCurrentValid = false;
                }
            }
            if (cloudServerIsCurrentValid) {
                LogUtil.verboseWithTag("transferPassThroughCloudToRouter", "Before post");

                // Wraps the parent's request map as requestData alongside deviceId, as the
                // helper's background version does.
                CloudRequstHashMap passthroughRequestData = new CloudRequstHashMap();
                passthroughRequestData.put("requestData", parent.requestData);
                passthroughRequestData.put("deviceId", MainApplication.cloudDeviceInfo.deviceId);
                String result = NetworkClient.post(parent.urlToPassthrough, JsonUtils.toJsonRequest("passthrough", passthroughRequestData));

                LogUtil.verboseWithTag("transferPassThroughCloudToRouter", "Before post");
                defaultRsp = JsonUtils.parseDefaultRsp(result);
                // Codes -20651 and -20675 end the cloud session. The service is stopped, the
                // stored cloud access token is cleared, a toast is shown (token_time_out_notice
                // for -20651, cloud_relogin_router for -20675) and account login is opened.
                // resultCallback is not called.
                if (defaultRsp.error_code == -20651 || defaultRsp.error_code == -20675) {

                    //停止service，清除云端token并返回登录
                    parent.activity.runOnUiThread(new DismissProgressOnLogout(this));
                    MainApplication.sendStopServiceBroadcast();
                    PreferenceHelper.clearCloudAccessToken();
                    int resId = defaultRsp.error_code == -20651 ? R.string.token_time_out_notice : R.string.cloud_relogin_router;
                    ToastUtil.showErrorToast(resId);
                    AppUtil.gotoAccountLogin(parent.activity);

                } else if (defaultRsp.error_code == -20001
                        || defaultRsp.error_code == -20501
                        || defaultRsp.error_code == -20507 || defaultRsp.error_code == -20506) {
                    // For -20001, -20501, -20506 and -20507, the progress dialog is dismissed and
                    // the app restarts through restartInitAppType8, again with no callback.
                    parent.activity.runOnUiThread(new DismissProgressOnRouterError(this));
                    AppUtil.restartInitAppType8(parent.activity);

                } else if (defaultRsp.error_code == -20002
                        || defaultRsp.error_code == -20571) {
                    // Codes -20002 and -20571 get the warning dialog with the cloud's message.
                    // resultCallback is not called; the user's button choice leads to either exit
                    // or retry.
                    parent.activity.runOnUiThread(new ShowErrorCodeRunnable(this, defaultRsp));
                } else if (defaultRsp.error_code == 0) {
                    // The dismissal is only posted, so the callback below runs on this pool thread
                    // while the dismissal may still be pending.
                    parent.activity.runOnUiThread(new DismissProgressOnSuccess(this));
                    // A reply without result.responseData throws JSONException and ends in the
                    // JSON-error branch.
                    JSONObject jsonObject = new JSONObject(result);
                    parent.resultCallback.onSuccess(jsonObject.getJSONObject("result")
                            .getJSONObject("responseData").toString());

                } else {
                    // For any other nonzero code, ShowErrorCodeRunnable only dismisses the
                    // progress dialog. The thrown TPException then posts the network-error dialog
                    // and calls onError.
                    parent.activity.runOnUiThread(new ShowErrorCodeRunnable(this, defaultRsp));
                    throw new TPException(defaultRsp.error_code, CommonUtils.getErrorMessage(defaultRsp.error_code));
                }
            } else {
                throw new TPException(-9999, "no network exception");
            }
        } catch (TPException e) {
            // Also reached for the -9999 no-network cases; the single-button dialog appears only
            // while TabHostActivity is on top.
            parent.activity.runOnUiThread(new ShowNetworkErrorRunnable(this));
            parent.resultCallback.onError(e);
        } catch (JSONException e) {
            // A parse failure shows the same dialog as a network error but calls neither callback
            // method.
            parent.activity.runOnUiThread(new ShowJsonErrorRunnable(this));

        }
    }
}
