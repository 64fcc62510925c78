package com.jaltatia.cloudrouter.net;

import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests of CloudRequestHelper, sent with OkHttp. post carries a cloud request and get a
 * request to the router's API. Both return the response body only when it parses as a JSON object;
 * every failure is turned into a TPException with a code and message.
 */
public class NetworkClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private static OkHttpClient client = null;

    private synchronized static OkHttpClient getClient() {
        if (null == client) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String post(String url, String param) throws TPException {
        return request(url, param, false);
    }

    /**
     * The router's API reads every request, queries included, from a JSON body, so sign is sent
     * as that body. A 401 reply is returned like a 200 one when it is the router's login reply
     * with error_code -40401, so the caller can see that the token has expired.
     */
    public static String get(String url, String sign) throws TPException {
        return request(url, sign, true);
    }

    private static String request(String url, String param, boolean passLoginReply) throws TPException {
        LogUtil.verboseWithTag("NetworkClient", "url: " + url);
        String content;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (param != null) {
                LogUtil.verboseWithTag("NetworkClient", "param: " + param);
                builder.post(RequestBody.create(JSON, param));
            }
            Response response = getClient().newCall(builder.build()).execute();
            content = response.body().string();
            LogUtil.verboseWithTag("NetworkClient", "status: " + response.code());
            if (response.code() == 401 && passLoginReply) {
                if (JsonUtils.parseLoginRsp(content).error_code != -40401) {
                    throw new TPException(-90100, "网络连接失败");
                }
            } else if (response.code() != 200) {
                throw new TPException(-90100, "网络连接失败");
            }
        } catch (SocketTimeoutException e) {
            throw new TPException(-90100, "连接超时，请重试");
        } catch (IOException e) {
            LogUtil.debugWithTag(NetworkClient.class.getName(), "IOException");
            throw new TPException(-90101, "获取返回信息失败");
        } catch (RuntimeException e) {
            // A malformed URL ends here.
            throw new TPException(-99999, "通用错误");
        }
        try {
            new JSONObject(content);
        } catch (JSONException e) {
            throw new TPException(-99999, "获取返回信息不是合法内容");
        }
        LogUtil.verboseWithTag("NetworkClient", "Response: " + content);
        return content;
    }
}
