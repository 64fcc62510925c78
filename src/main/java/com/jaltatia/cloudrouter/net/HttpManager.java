/*
 * Sends JSON bodies by HTTP POST and returns the response body as a string, turning each failure
 * into a TPException with a numeric code and a user-facing message. post goes through one lazily
 * built, shared client whose TLS layer loads a keystore from the app's raw resources, and it
 * retries once on a socket timeout. postWithUserAgent instead builds a throwaway client per call
 * with a custom User-Agent. It also accepts a 401 response when the router's body carries error
 * code -40401. Both methods reject bodies that do not parse as a JSON object.
 */
package com.jaltatia.cloudrouter.net;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Created on the first getHttpClient call and reused by every later post. It stays null if
     * creation fails, so the next call tries again.
     */
    private static DefaultHttpClient client = null;

    /**
     * A non-200 status gives -90100, a second socket timeout -90100, other I/O errors -90101, and
     * encoding, parsing and any other errors -99999.
     */
    public static String post(String url, String param) throws TPException {  //返回响应部分的字符串内容,称为响应结果body
        String str = null;
        boolean doRetry=true;//当连接超时尝试重复连一次

        // The labelled block include holds one attempt. On success, break include lands on the
        // break after the block and leaves the loop. A first SocketTimeoutException falls out of
        // its catch instead, clears doRetry and continues, so there are at most two attempts.
        while (true) {
            include: {
                try {
                    HttpPost httpPost = new HttpPost(url);//建立HTTP Post联机
                    HttpParams httpParams = new BasicHttpParams();
                    // These 10 s connect and socket timeouts are set on this request's own params;
                    // the shared client is configured with shorter ones.
                    int timeoutConnection = 10000;
                    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);//设定连接
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);//获得响应
                    httpPost.setParams(httpParams);
                    HttpResponse httpResponse = null;

                    LogUtil.verboseWithTag("HttpManager","url: "+url);

                    if (param != null) {
                        LogUtil.verboseWithTag("HttpManager","param: "+param);
                        StringEntity se = null;
                        se = new StringEntity(param, HTTP.UTF_8);
                        se.setContentType("application/json; charset=UTF-8");
                        httpPost.setEntity(se);//设定请求参数JSON数据进去
                    }

                    httpResponse = getHttpClient().execute(httpPost);
                    StatusLine statusline =  httpResponse.getStatusLine();

                    LogUtil.verboseWithTag("HttpManager","status: " + statusline);
                    int statusCode = statusline.getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {//判断是否请求正常
                        String content = EntityUtils.toString(httpResponse.getEntity());
                        LogUtil.verboseWithTag("HttpManager","Response: " + content);
                        // Parsed only as a check. A body that is not a JSON object throws
                        // JSONException and ends as -99999 instead of being returned.
                        new JSONObject(content);

                        str=content;
                        break include;
                    }
                    else{
                        throw new TPException(-90100, "网络连接失败");
                    }

                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is a subclass of IOException, so this branch must
                    // stay ahead of the IOException catch for the retry to happen.
                    if(!doRetry) { //retry到此结束
                        Log.v(HttpManager.class.getName(), "exit retry");
                        e.printStackTrace();
                        Log.v(HttpManager.class.getName(), "SocketTimeoutException");
                        throw new TPException(-90100, "连接超时，请重试");
                    }else{
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    LogUtil.debugWithTag(HttpManager.class.getName(), "UnsupportedEncodingException");
                    throw new TPException(-99999, "参数编码转化出错");
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    LogUtil.debugWithTag(HttpManager.class.getName(), "ParseException");
                    throw new TPException(-99999, "返回信息转换出错");
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.debugWithTag(HttpManager.class.getName(), "IOException");
                    throw new TPException(-90101, "获取返回信息失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new TPException(-99999, "获取返回信息不是合法内容");
                } catch (TPException e) {
                    throw e;
                }catch (Exception e) {
                    e.printStackTrace();
                    throw new TPException(-99999, "通用错误");
                }


                Log.v(HttpManager.class.getName(), "to end begin retry");
                // Reached only after a first timeout. Clearing the flag makes the next timeout
                // throw.
                doRetry = false;
                continue;
            }

            break;
        }

        return str;
    }

    /* 用对服务器密码验证的方式建立HTTP连接 */
    private synchronized static HttpClient getHttpClient() throws TPException {

        // The method is synchronized, so concurrent first calls build only one client.
        if (null == client) {

            try {

                //load SSL-connect file
                EncryptAES aes = new EncryptAES();
                aes.init();
                // The keystore password is kept encrypted in the code and decrypted by EncryptAES
                // at this point.
                String keyPasswd = aes.decrypt("D77A6B03A102DB5AD3297F13CCE51849");
                // BKS is the keystore format read by Android's Bouncy Castle provider. The raw
                // resource stream is closed in finally even when loading fails.
                KeyStore ks = KeyStore.getInstance("BKS");
                InputStream ksIn = MainApplication.getAppContext().getResources().openRawResource(R.raw.new_push);
                try {
                    ks.load(ksIn, keyPasswd.toCharArray());
                } finally {
                    ksIn.close();
                }

                final X509HostnameVerifier oldHostnameVerifier;
                // The strict verifier is used for this client's sockets and, further down, as the
                // process-wide default for HttpsURLConnection.
                oldHostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

                SSLSocketFactory socketFactory;
                socketFactory = new PinnedSocketFactory(ks);
				/* 设定HostnameVerifier的处理方式 */
                socketFactory.setHostnameVerifier(oldHostnameVerifier);

                HttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setUseExpectContinue(httpParams, true);
                // The client allows 5 s to wait for a pooled connection, 5 s to connect and 4 s of
                // socket inactivity. These apply to requests that do not set their own values.
                ConnManagerParams.setTimeout(httpParams, 5000);
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 4000);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("https", socketFactory, 443));
                registry.register(new Scheme("http", socketFactory, 80));

                ThreadSafeClientConnManager manager;
                // The thread-safe connection manager lets the single shared client serve posts
                // from several threads at once.
                manager = new ThreadSafeClientConnManager(httpParams, registry);
                client = new DefaultHttpClient(manager, httpParams);
                client.getParams().setParameter("http.connection.timeout",
                        5000);
                // Changes hostname checking for every HttpsURLConnection in the process, not just
                // for this client.
                HttpsURLConnection.setDefaultHostnameVerifier(oldHostnameVerifier);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading the keystore or building the client surfaces as code
                // -1, and client stays null.
                throw new TPException("HttpClient", "ERROR_INVALID_HTTPCLIENT", -1, "网络请求失败");
            }
        }

        return client;
    }


    public static String postWithUserAgent(String url, String param) throws TPException {  //返回响应部分的字符串内容,称为响应结果body
        String str = null;
        // A fresh client for each call, shut down in finally, with none of post's keystore setup
        // and no retry.
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);//建立HTTP Post联机
            HttpParams httpParams = new BasicHttpParams();
            // The User-Agent embeds the app's version name, read through AppUtil.
            String userAgent = "Android_TP-LINK_" + AppUtil.getAppVersionName(MainApplication.getAppContext()) + "_FROMAPP";
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);//设定连接
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);//获得响应
            httpPost.setParams(httpParams);
            HttpResponse httpResponse = null;

            LogUtil.verboseWithTag("HttpManager", "url: " + url);

            if (param != null) {
                LogUtil.verboseWithTag("HttpManager", "param: " + param);
                StringEntity se = null;
                se = new StringEntity(param, HTTP.UTF_8);
                se.setContentType("application/json; charset=UTF-8");
                httpPost.setEntity(se);//设定请求参数JSON数据进去
            }

            httpResponse = defaultHttpClient.execute(httpPost);


            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {//判断是否请求正常
                str = EntityUtils.toString(httpResponse.getEntity());
            }else{
                // The catch below turns every failure in this block into -90100. That includes a
                // body that parseLoginRsp cannot handle and any error_code other than -40401.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {    //检测路由器401登录需要
                    String content = EntityUtils.toString(httpResponse.getEntity());
                    //判断是否是路由器错误返回，仅错误码-40401时返回响应内容
                    try {
                        if (JsonUtils.parseLoginRsp(content).error_code != -40401) {
                            throw new TPException(-90100, "网络连接失败");
                        }
                        str = content;
                    }catch (Exception e) {
                        throw new TPException(-90100, "网络连接失败");
                    }
                }else{
                    throw new TPException(-90100, "网络连接失败");
                }
            }

            // Checks that the body is a JSON object, whether it came from the 200 path or the
            // accepted 401 path; otherwise JSONException yields -99999.
            new JSONObject(str);
            LogUtil.verboseWithTag("HttpManager", "Response: " + str);

        } catch (SocketTimeoutException e) {
            Log.v(HttpManager.class.getName(), "SocketTimeoutException");
            throw new TPException(-90100, "连接超时，请重试");
        } catch (UnsupportedEncodingException e) {
            LogUtil.debugWithTag(HttpManager.class.getName(), "UnsupportedEncodingException");
            throw new TPException(-99999, "参数编码转化出错");
        } catch (JsonParseException e) {
            LogUtil.debugWithTag(HttpManager.class.getName(), "ParseException");
            throw new TPException(-99999, "返回信息转换出错");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.debugWithTag(HttpManager.class.getName(), "IOException");
            throw new TPException(-99999, "获取返回信息失败");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TPException(-99999, "获取返回信息不是合法内容");
        } finally {
            // Runs on success and on every exception, releasing this call's connections.
            defaultHttpClient.getConnectionManager().shutdown();
        }

        return str;
    }
}
