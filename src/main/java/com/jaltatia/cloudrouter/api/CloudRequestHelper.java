/*
 * Entry points for cloud requests. Two methods send a passthrough POST or a signed GET on the
 * shared LazyCachedThreadPool and report through ResultCallback, and two dialog variants post a
 * CloudRequestDialogRunnable or RetryDialogRunnable to the activity's UI thread instead. When no
 * activity is given, the dialog variants fall back to the plain background methods. Before a
 * passthrough on Wi-Fi, isRouterDnsReachable sends a UDP DNS query to the DHCP-provided DNS
 * server, and the request goes ahead only if a reply matching the query's first two bytes arrives.
 * isTopActivityTabHost lets the error runnables show their dialog only while TabHostActivity is on
 * top.
 */
package com.jaltatia.cloudrouter.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.net.NetworkClient;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRequestHelper {

    /**
     * 带进度弹框云端转发请求
     *
     * @param activity 没有进度弹框可以传null
     */
    public static void passThroughWithDialog(Activity activity, boolean showProgression, String progressMsgInfo, String urlToPassthrough, CloudRequstHashMap requestData, ResultCallback resultCallback) {
        // A null activity means no dialogs at all, whatever showProgression says.
        if (activity == null) {//默认没有进度弹框
            passThroughCloudToRouter(urlToPassthrough, requestData, resultCallback);
            return;
        }

        // Dialogs must be built on the UI thread, so the whole setup is posted there, and the
        // network work is started from inside it.
        activity.runOnUiThread(new CloudRequestDialogRunnable(activity, progressMsgInfo, showProgression, requestData, urlToPassthrough, resultCallback));

    }

    /**
     * 带重试弹框云端请求
     *
     * @param activity 没有进度弹框可以传null
     */
    public static void requestWithRetryDialog(Activity activity, boolean showProgression, String progressMsgInfo, String url, String sign, ResultCallback resultCallback) {
        if (activity == null) {//默认没有进度弹框
            sendCloudRequest(url, sign, resultCallback);
            return;
        }
        // Same split as passThroughWithDialog: the dialogs are built on the UI thread and the GET
        // runs on the pool.
        activity.runOnUiThread(new RetryDialogRunnable(activity, progressMsgInfo, showProgression, url, sign, resultCallback));
    }


    /**
     * cloud请求路由器的方法
     */
    public static void passThroughCloudToRouter(String url, CloudRequstHashMap requestData, ResultCallback resultCallback) {
        // Runs entirely on a pool thread, so resultCallback is invoked on that thread, not on the
        // UI thread.
        LazyCachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WifiManager wifiManager;
                try {
                    boolean cloudServerIsCurrentValid = true;
                    // The device id is needed for the request body, so without cloudDeviceInfo the
                    // call ends early through onError with code -9999.
                    if (MainApplication.cloudDeviceInfo == null) {
                        LogUtil.verboseWithTag("transferPassThroughCloudToRouter", requestData.toString());
                        throw new TPException(-9999, "无法获取deviceId");
                    }

                    ConnectivityManager conn = (ConnectivityManager) MainApplication.getAppContext().
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conn == null || conn.getActiveNetworkInfo() == null) {
                        throw new TPException(-9999, "no network exception");
                    }
                    int networktype = conn.getActiveNetworkInfo().getType();
                    // Mobile data is assumed to reach the cloud, while Wi-Fi first probes the DHCP
                    // DNS server. Any other network type keeps the initial true.
                    if (networktype == ConnectivityManager.TYPE_MOBILE) {
                        cloudServerIsCurrentValid = true;
                    } else if (networktype == ConnectivityManager.TYPE_WIFI) {
                        wifiManager = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            LogUtil.debug("dns address " + Formatter.formatIpAddress(wifiManager.getDhcpInfo().dns1));
                            // dns1 is an int in the DHCP info; Formatter.formatIpAddress turns it
                            // into dotted form for InetAddress.getByName.
                            cloudServerIsCurrentValid = isRouterDnsReachable(Formatter.formatIpAddress(wifiManager.getDhcpInfo().dns1));
                        } else {
                            cloudServerIsCurrentValid = false;
                        }
                    }
                    if (cloudServerIsCurrentValid) {
                        // Wraps the caller's map as requestData alongside deviceId, and
                        // JsonUtils.toJsonRequest frames the result with the method name
                        // passthrough.
                        CloudRequstHashMap passthroughRequestData = new CloudRequstHashMap();
                        passthroughRequestData.put("requestData", requestData);
                        passthroughRequestData.put("deviceId", MainApplication.cloudDeviceInfo.deviceId);
                        String result = NetworkClient.post(url, JsonUtils.toJsonRequest("passthrough", passthroughRequestData));
                        CloudDefaultRsp defaultRsp = JsonUtils.parseDefaultRsp(result);

                        // On error_code 0 the callback receives only result.responseData as a JSON
                        // string. For example, a reply
                        // {"error_code":0,"result":{"responseData":{"a":1}}} yields {"a":1}.
                        if (defaultRsp.error_code == 0) {
                            JSONObject jsonObject = new JSONObject(result);
                            resultCallback.onSuccess(jsonObject.getJSONObject("result")
                                    .getJSONObject("responseData").toString());
                        }else{
                            // A nonzero cloud error does not go to onError. onSuccess receives a
                            // JSON object that holds only that error_code, so callers must check
                            // for it.
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("error_code", defaultRsp.error_code);
                            resultCallback.onSuccess(jsonObject.toString());
                        }
                    } else {
                        throw new TPException(-9999, "no network exception");
                    }
                } catch (TPException e) {
                    resultCallback.onError(e);
                } catch (JSONException e) {
                    // A malformed reply is also reported through onSuccess, as error_code -10100;
                    // onError is used only if building that object fails.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("error_code", -10100);
                        resultCallback.onSuccess(jsonObject.toString());
                    } catch (JSONException e1) {
                        resultCallback.onError(new TPException(-10100, CommonUtils.getErrorMessage(-10100)));
                    }
                }
            }
        });
    }


    /**
     * send Get request to cloud server
     */
    public static void sendCloudRequest(String url, String sign, ResultCallback resultCallback) {
        // No parsing or error-code handling here: the raw body goes to onSuccess, and only a
        // TPException from NetworkClient.get reaches onError.
        LazyCachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = NetworkClient.get(url, sign);
                    resultCallback.onSuccess(result);
                } catch (TPException e) {
                    resultCallback.onError(e);
                }
            }
        });
    }

    /*
     * 发送DNS测试包，用于测试路由器的DNS服务器是否可用
     * @return 如果udp收到的返回包与请求包的前两个字节相同，返回true，否则返回false
     */
    public static boolean isRouterDnsReachable(String dnsServer) {
        // Fixed test packet. The reply check below compares only its first two bytes.
        byte[] sendData = new byte[]{0x24, 0x6b, 0x01, 0x00, 0x00,
                0x01, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x03, 0x77, 0x61, 0x70, 0x0B,
                0x74, 0x70, 0x6c, 0x69, 0x6e, 0x6b, 0x63,
                0x6c, 0x6f, 0x75, 0x64, 0x03, 0x63, 0x6f,
                0x6D, 0x02, 0x63, 0x6E, 0x00, 0x00, 0x01, 0x00, 0x01};
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            DatagramPacket datagramPacketToSend = new DatagramPacket(sendData, sendData.length,
                    InetAddress.getByName(dnsServer), 53);
            datagramSocket.send(datagramPacketToSend);
            byte[] dataToReceive = new byte[1024];
            DatagramPacket packet = new DatagramPacket(dataToReceive, dataToReceive.length);
            // receive blocks for at most 5000 ms; a timeout throws, and the method then returns
            // false.
            datagramSocket.setSoTimeout(5000);
            datagramSocket.receive(packet);
            // Only the first two bytes are compared, so any reply in which they match counts as
            // reachable.
            if (dataToReceive[0] == sendData[0] && dataToReceive[1] == sendData[1]) {
                System.out.println("is the same request");
                return true;
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        // Reached on a mismatched reply, a timeout or any exception.
        return false;
    }

    /**
     * Compares only the top activity of the single topmost task with the fully qualified
     * TabHostActivity name.
     */
    static boolean isTopActivityTabHost(Activity mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
        String classNameTs = task.get(0).topActivity.getClassName();
        return "com.jaltatia.cloudrouter.activity.TabHostActivity".equals(classNameTs);

    }

}
