package com.jaltatia.cloudrouter.api;

import android.app.Activity;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;
import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Requests of the signed-in cloud account, run on a pool thread through CloudApi.
 */
public class CloudAccountApi {

    /**
     * All devices bound to the account; the callback runs on the pool thread.
     */
    public static void getBoundDeviceList(Activity activity, boolean showDlg, String tip,
            final Callback<List<CloudDeviceInfoEntity>> callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CloudDeviceInfoBean> devices = new ArrayList<CloudDeviceInfoBean>();
                int ec = CloudApi.getAllRouterDevices(null, null, devices);
                if (ec != 0) {
                    callback.onFailed(new TPException(ec, CommonUtils.getErrorMessage(ec)));
                    return;
                }
                Gson gson = new Gson();
                List<CloudDeviceInfoEntity> result = gson.fromJson(gson.toJsonTree(devices),
                        new TypeToken<List<CloudDeviceInfoEntity>>() { }.getType());
                callback.onSucceed(result);
            }
        });
    }

    /**
     * A page of the account's feedback thread, newest first from offset start; the callback gets
     * the messages. With onUiThread it runs on the activity's main thread, else on the pool thread.
     */
    public static void getFeedbackMessages(final Activity activity, boolean showDlg, String tip, final int start,
            final int count, final boolean onUiThread, final Callback<List<FeedbackMsgEntity>> callback) {
        run(activity, showDlg, tip, onUiThread, callback, new Callable<List<FeedbackMsgEntity>>() {
            @Override
            public List<FeedbackMsgEntity> call() throws TPException {
                int ec = CloudApi.fetchFeedback(FEEDBACK_APP, start, count, 1);
                if (ec != 0) {
                    throw new TPException(ec, CommonUtils.getErrorMessage(ec));
                }
                RouterComm comm = MainApplication.getRouterComm();
                List<FeedbackMsgEntity> messages = new ArrayList<FeedbackMsgEntity>();
                int n = comm.getCloudNumInstanceForProperty("fetchFeedback", "msg");
                for (int i = 0; i < n; i++) {
                    String msg = comm.getCloudStringValueAt("fetchFeedback", "msg", i).getStringValue();
                    messages.add(new FeedbackMsgEntity(msg == null ? "" : msg,
                            comm.getCloudIntValueAt("fetchFeedback", "from", i).getIntValue(),
                            Integer.parseInt(comm.getCloudStringValueAt("fetchFeedback", "time", i).getStringValue())));
                }
                return messages;
            }
        });
    }

    /**
     * Sends a feedback message with the contact, the bound router's model and versions, and this
     * phone's platform and app version.
     */
    public static void sendFeedback(Activity activity, boolean showDlg, String tip, final String msg,
            final String contact, boolean onUiThread, Callback<Object> callback) {
        run(activity, showDlg, tip, onUiThread, callback, new Callable<Object>() {
            @Override
            public Object call() throws TPException {
                CloudDeviceInfoBean device = MainApplication.cloudDeviceInfo;
                int ec = CloudApi.uploadFeedback(FEEDBACK_APP, msg, device == null ? "" : device.deviceModel,
                        device == null ? "" : device.deviceHwVer, device == null ? "" : device.fwVer, contact,
                        "Android", Build.VERSION.RELEASE, AppUtil.getAppNameAndVersion());
                if (ec != 0) {
                    throw new TPException(ec, CommonUtils.getErrorMessage(ec));
                }
                return null;
            }
        });
    }

    /** The contact that goes with feedback: what the user gave on the contact screen, or null. */
    public static void getFeedbackContact(Activity activity, boolean showDlg, String tip, boolean onUiThread,
            Callback<String> callback) {
        run(activity, showDlg, tip, onUiThread, callback, new Callable<String>() {
            @Override
            public String call() {
                return PreferenceHelper.getPhone();
            }
        });
    }

    private static final String FEEDBACK_APP = "WirelessRouter_AndroidPhone";

    /**
     * Runs the request on a pool thread with a loading dialog when showDlg, and hands its result
     * or failure to the callback (on the activity's main thread when onUiThread).
     */
    private static <T> void run(final Activity activity, boolean showDlg, String tip, final boolean onUiThread,
            final Callback<T> callback, final Callable<T> request) {
        final ProcessDialog dialog = showDlg && activity != null ? ViewUtils.showLoadingDialog(activity, tip) : null;
        if (dialog != null) {
            dialog.show();
        }
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = request.call();
                } catch (Exception e) {
                    error = e;
                }
                final T r = result;
                final Exception e = error;
                if (dialog != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
                Runnable reply = new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            callback.onSucceed(r);
                        } else {
                            callback.onFailed(e);
                        }
                    }
                };
                if (onUiThread && activity != null) {
                    activity.runOnUiThread(reply);
                } else {
                    reply.run();
                }
            }
        });
    }

    /**
     * Asks the cloud for the newest version of this app. On success the version (code, name, log,
     * download URL) is kept as the latest known one in PreferenceHelper and onSuccess gets its
     * versionCode; else onFailure gets the cloud's error code. The callback runs on the pool thread.
     */
    public static void checkAppUpdate(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec = CloudApi.getNewestAppVersion();
                if (ec != 0) {
                    callback.onFailure(new RequestError(ec));
                    return;
                }
                RouterComm comm = MainApplication.getRouterComm();
                int versionCode = comm.getCloudIntValue("getNewestAppVersionWithPlatform", "versionCode").getIntValue();
                PreferenceHelper.setAppVersionCode(versionCode);
                PreferenceHelper.setAppVersionName(comm.getCloudStringValue("getNewestAppVersionWithPlatform", "versionName").getStringValue());
                PreferenceHelper.setAppVersionLog(comm.getCloudStringValue("getNewestAppVersionWithPlatform", "versionLog").getStringValue());
                PreferenceHelper.setAppVersionUrl(comm.getCloudStringValue("getNewestAppVersionWithPlatform", "appUrl").getStringValue());
                callback.onSuccess(versionCode);
            }
        });
    }
}
