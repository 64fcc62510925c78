/*
 * Application object that builds process-wide state for the app and its React Native screens, then
 * hands that state out through static getters and public static fields. onCreate sets the
 * application context first. It then creates the device manager, push message store, guidance
 * entity and RouterComm, calls initCloud and initSlp on RouterComm, initialises SoLoader and
 * installs an OkHttp client that trusts a root certificate bundled as an asset; every getter
 * returns null before onCreate. The static indicator helpers broadcast under a permission and
 * store per-router flags in PushMsgDb. They key these by the cloud device's MAC when cloud login
 * is on and cloudDeviceInfo is set, and otherwise by the saved LAN router MAC.
 */
package com.jaltatia.cloudrouter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import c.g.a.a.a_2;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.RouterDeviceInfoEntity;
import com.jaltatia.cloudrouter.entity.RouterWlanWdsEntity;
import com.jaltatia.cloudrouter.service.BasePushService;
import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.PushMsgDb;
import com.jaltatia.cloudrouter.widget.ErrorDialog;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MainApplication extends Application implements ReactApplication {
    private static final String TAG = MainApplication.class.getSimpleName();
    /**
     * Set in onCreate from getApplicationContext. The broadcast helpers, initRouterComm and the
     * TLS setup all read it, so they need onCreate to have run.
     */
    private static Context appContext;
    private static ModuleSpecEntity moduleSpec;
    /**
     * Created in onCreate. It holds the indicator and boot flags that the helpers below read and
     * write per router MAC.
     */
    private static PushMsgDb pushManager;
    private static RouterComm routerComm;
    /** The cloud account the router is bound to, "" when it is unbound; null until read. */
    private static String accountInfo;
    public static GuidanceEntity guidanceEntity = null;
    public static RouterDiscoverDatagram routerDiscoverDatagram = null;
    public static boolean isFirstLaunch = false;
    public static ArrayList<CloudDeviceInfoBean> cloudDeviceInfos = null;
    /**
     * When this is set and cloud login is on, its MAC selects which router's indicator flags the
     * helpers below change.
     */
    public static CloudDeviceInfoBean cloudDeviceInfo = null;
    public static boolean isNetworkAvailable = false;
    public static boolean isPushConnected = false;
    public static boolean isAppInForeground = false;
    public static boolean isUpdateChecking = false;
    public static boolean isRouterScanning = false;
    public static boolean isCloudSynced = false;
    public static int retryCount = 0;
    public static String accessKey;
    public static String secretKey;
    public static DeviceManager deviceManager = null;
    public static boolean isDevMode = false;
    /**
     * Set in onCreate, so static code can reach instance methods such as loadAccountData.
     */
    public static MainApplication instance = null;
    /**
     * How the current LAN router takes its admin login: 0 password only, 1 password with
     * defaultUsername, 2 password with a user name of its own.
     */
    public static int connectMode = 0;
    public static String ipAddress = null;
    public static String defaultUsername = "admin";
    public static int appSupportHDToSwtichRouter = 0;
    public static String pluginId = null;
    // set when a plugin page has to be reloaded on its next resume
    public static boolean webNeedsReload = false;
    public static boolean hasNewPushMessage = false;
    // endpoint management of the current router and its parts (block, speed, plan and domain rules)
    public static boolean sSupportEptManage = false;
    public static boolean sSupportBlockCtrl = false;
    public static boolean sSupportSpeedCtrl = false;
    public static boolean sSupportPlanRule = false;
    public static boolean sSupportDomainRule = false;
    public static boolean sSupportHnat = false;
    public static boolean useHnatConfig = false;
    public static boolean hnatRestricted = false;
    public static boolean hostFetchNeeded = false;
    // Wi-Fi state of the current router as the status screen shows it
    public static String sWlan2gSsid = null;
    public static boolean sWlan2gOn = false;
    public static String sWlan5gSsid = null;
    public static boolean sWlan5gOn = false;
    public static String sWlan5g1Ssid = null;
    public static boolean sWlan5g1On = false;
    public static String sWlan5g4Ssid = null;
    public static boolean sWlan5g4On = false;
    public static String sWlanBsSsid = null;
    public static boolean sWlanBsEnabled = false;
    public static boolean sWlanBsOn = false;
    public static RouterWlanWdsEntity wlanWdsInfo = null;
    public static RouterDeviceInfoEntity deviceInfo = null;
    // spec data of the connected device, copied from its capabilities when it is connected
    public static Object featureSpec = null;
    public static Object wirelessSpec = null;
    public static Object networkSpec = null;
    public static Object securitySpec = null;
    public static Object systemSpec = null;
    public static Object hardwareSpec = null;
    /**
     * The single host returned by getReactNativeHost. React Native reads the bundle asset name,
     * main module name, package list and developer support setting from it.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override // com.facebook.react.ReactNativeHost
        protected String getBundleAssetName() {
            return "platform.android.bundle";
        }

        @Override // com.facebook.react.ReactNativeHost
        protected String getJSBundleFile() {
            return super.getJSBundleFile();
        }

        @Override // com.facebook.react.ReactNativeHost
        protected String getJSMainModuleName() {
            return "index.android";
        }

        @Override // com.facebook.react.ReactNativeHost
        protected List<ReactPackage> getPackages() {
            // Native packages exposed to the JS bundle, in registration order; Arrays.asList makes
            // the list fixed in size.
            return Arrays.asList(new MainReactPackage(), new c.g.b.a.a_2(), new SvgPackage(), new com.BV.LinearGradient.LinearGradientPackage(), new RNGestureHandlerPackage());
        }

        @Override // com.facebook.react.ReactNativeHost
        public boolean getUseDeveloperSupport() {
            String[] strArr;
            // Scans the top-level asset names for the bundle. Whether the bundle is found, is
            // missing, or the listing throws and leaves strArr null, the method returns false, so
            // developer support stays off.
            AssetManager assets = MainApplication.this.getResources().getAssets();
            try {
                strArr = assets.list("");
            } catch (IOException e2) {
                e2.printStackTrace();
                strArr = null;
            }
            if (strArr != null) {
                for (int i = 0; i < strArr.length; i++) {
                    if (strArr[i].equals(getBundleAssetName())) {
                        LogUtil.warn("dev menu: false");
                        return false;
                    }
                }
            }
            LogUtil.warn("dev menu: false");
            return false;
        }
    };

    static {
        String[] versions = {"1.7.2", "1.7.3", "1.7.4", "1.7.5", "1.7.6", "1.7.7", "1.7.8", "1.7.9", "1.7.10", "1.8.0", "1.8.1", "1.8.2", "1.8.3", "1.8.4", "1.8.7", "1.8.10", "1.8.11", "1.8.12", "1.8.13", "1.8.14", "1.8.15", "1.8.16", "1.8.17"};
        new ArrayList<a_2>() {
            {
                add(new a_2("YOUR_PROJECT_ID", "Demo路由RN热修复", 1, 1, "1.0.0"));
            }
        };
    }

    /**
     * Builds a TLS socket factory whose trust rests on the root-CA.pem asset alone. Any Exception
     * along the way is logged and leaves factory null, which triggers the default-trust fallback
     * below; null comes back only if that fallback fails as well. It reads the asset through
     * getAppContext, so appContext must be set first.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            try {
                // trust store holding only the bundled root certificate
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) starts an empty in-memory keystore. The one certificate goes in under
                // alias "0", so the store trusts exactly that root.
                keyStore.load(null);
                try (InputStream certStream = getAppContext().getAssets().open("root-CA.pem")) {
                    keyStore.setCertificateEntry(Integer.toString(0),
                            certificateFactory.generateCertificate(certStream));
                }
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                factory = sslContext.getSocketFactory();
            } catch (CertificateException e) {
                LogUtil.infoWithTag(TAG + " ---> CertificateException", e.getMessage());
            } catch (KeyStoreException e) {
                LogUtil.infoWithTag(TAG + " ---> KeyStoreException", e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.infoWithTag(TAG + " ---> NoSuchAlgorithmException", e.getMessage());
            } catch (IOException e) {
                LogUtil.infoWithTag(TAG + " ---> IOException", e.getMessage());
            } catch (KeyManagementException e) {
                LogUtil.infoWithTag(TAG + " ---> KeyManagementException", e.getMessage());
            } catch (Exception e) {
                LogUtil.infoWithTag(TAG, e.getMessage());
            }
        } catch (Throwable t) {
            // Only Errors reach here, since the inner block catches every Exception. A default
            // context is built and discarded, and then t is rethrown to the caller.
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                sslContext.getSocketFactory();
            } catch (Exception e) {
                LogUtil.infoWithTag(TAG + " ---> SSLContext", e.getMessage());
            }
            throw t;
        }
        if (factory == null) {
            // fall back to the platform's default trust store
            try {
                // Passing null for all three arguments takes the platform defaults. If this also
                // throws, the error is logged and the method returns null.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                return sslContext.getSocketFactory();
            } catch (Exception e) {
                LogUtil.infoWithTag(TAG + " ---> SSLContext", e.getMessage());
            }
        }
        return factory;
    }

    /**
     * Builds the X509TrustManager handed to OkHttp alongside the socket factory, from the same
     * bundled root. If reading or parsing the asset throws, the store is dropped and
     * TrustManagerFactory.init(null) uses the platform trust store. It returns the first
     * X509TrustManager the factory lists; finding none, or a KeyStoreException or
     * NoSuchAlgorithmException, ends in IllegalStateException.
     */
    private static X509TrustManager createTrustManager() {
        KeyStore keyStore = null;
        try {
            // trust store holding only the bundled root certificate
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            try (InputStream certStream = getAppContext().getAssets().open("root-CA.pem")) {
                keyStore.setCertificateEntry(Integer.toString(0),
                        certificateFactory.generateCertificate(certStream));
            }
        } catch (Exception e) {
            LogUtil.infoWithTag(TAG + " ---> TrustManager", e.getMessage());
            // fall back to the platform's default trust store
            keyStore = null;
        }
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("No X509TrustManager available");
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static PushMsgDb getPushManager() {
        return pushManager;
    }

    public static RouterComm getRouterComm() {
        return routerComm;
    }

    public static String getAccountInfo() {
        return accountInfo;
    }

    public static void setAccountInfo(String account) {
        accountInfo = account;
    }

    public static ModuleSpecEntity getModuleSpec() {
        return moduleSpec;
    }

    public static void setModuleSpec(ModuleSpecEntity moduleSpecEntity) {
        moduleSpec = moduleSpecEntity;
    }

    private void initRouterComm() {
        // Needs routerComm already created and appContext set. The query string carries the device
        // model, formatted OS version, app version name, installation id, current network type and
        // locale tag, in that order; the network type is read once here, at startup.
        routerComm.initCloud("", "https://n-wap.example", AppUtil.buildQueryString(AppUtil.getDeviceModel(), AppUtil.formatVersion(AppUtil.getOsVersion()), AppUtil.getAppVersionName(appContext), InstallationId.getInstallationId(), AppUtil.getNetworkType(appContext, false), AppUtil.getLocaleTag()));
        routerComm.initSlp("");
    }

    private OkHttpClient createOkHttpClient() {
        // ReactCookieJarContainer wraps an in-memory jar keyed by host name. Cookies are kept only
        // in this HashMap, so they last only as long as the process.
        ReactCookieJarContainer lVar = new ReactCookieJarContainer();
        lVar.setCookieJar(new CookieJar() {
            private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

            @Override // okhttp3.CookieJar
            public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                // Replaces the host's whole list rather than merging. If a response from host h
                // sets cookie x and a later one sets only y, requests to h then send just [y].
                // Both methods are synchronized on the jar, so concurrent calls see the map
                // consistently.
                this.cookies.put(httpUrl.host(), list);
            }

            @Override // okhttp3.CookieJar
            public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
                List<Cookie> list = this.cookies.get(httpUrl.host());
                // An unknown host gets a fresh empty list; a known host gets the stored list
                // itself.
                return list == null ? new ArrayList<>() : list;
            }
        });
        // Zero timeouts mean OkHttp never times out connect, read or write. The socket factory and
        // trust manager come from separate builds of the same bundled root.
        return new OkHttpClient.Builder().connectTimeout(0L, TimeUnit.SECONDS).readTimeout(0L, TimeUnit.SECONDS).writeTimeout(0L, TimeUnit.SECONDS).cookieJar(lVar).sslSocketFactory(createSslSocketFactory(), createTrustManager()).build();
    }

    public static void setPushEnabled(boolean z) {
        // Stores 1 or 0 in the same preference that isCloudLogin reads, so enabling push also
        // makes isCloudLogin true.
        PreferenceHelper.setNetworkPreferenceCloud(z ? 1 : 0);
    }

    public static boolean isCloudLogin() {
        // Only a stored 1 counts as signed in; any other value, including 0, gives false.
        return PreferenceHelper.getNetworkPreferenceCloud() == 1;
    }

    public static void sendStopServiceBroadcast() {
        Intent intent = new Intent("com.jaltatia.cloudapp.stopservice");
        intent.putExtra("msg_stop_service_extra", true);
        // Only receivers holding the named permission get this broadcast.
        appContext.sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
    }

    /**
     * Sends the market indicator broadcast with extra 1 or 0, then stores the value for the chosen
     * router. Clearing also resets that router's new-plugin boot flag first. For example, with z
     * false and cloud login off, it calls resetNewPluginBootup(savedMac) and then
     * setMarketIndicator(savedMac, false).
     */
    public static void sendUpdateIndicatorBroadcast(boolean z) {
        Intent intent = new Intent("com.jaltatia.cloudapp.update_indicator");
        intent.putExtra("update_indicator_extra_market", z ? 1 : 0);
        LogUtil.debugWithTag(BasePushService.class.getName(), "broadcast msg updateIndicator msg");
        getAppContext().sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
        if (isCloudLogin() && cloudDeviceInfo != null) {
            if (!z) {
                getPushManager().resetNewPluginBootup(cloudDeviceInfo.getMac());
            }
            getPushManager().setMarketIndicator(cloudDeviceInfo.getMac(), z);
            return;
        }
        if (!z) {
            getPushManager().resetNewPluginBootup(PreferenceHelper.getRouterMac(""));
        }
        getPushManager().setMarketIndicator(PreferenceHelper.getRouterMac(""), z);
    }

    /**
     * Handles setting-screen indicators for the type names newApp, newFeedback and newFirmware,
     * matched ignoring case. Turning one on saves the app or feedback flag and always broadcasts
     * setting extra 1, even for another or a null name. Turning one off broadcasts 0 only under
     * the per-type conditions below, and names outside the three send nothing.
     */
    public static void updateIndicator(boolean z, String str) {
        Intent intent;
        if (z) {
            if (str != null && str.compareToIgnoreCase("newApp") == 0) {
                PreferenceHelper.setHasAppUpdate(true);
            }
            if (str != null && str.compareToIgnoreCase("newFeedback") == 0) {
                PreferenceHelper.setHasFeedbackUpdate(true);
            }
            intent = new Intent("com.jaltatia.cloudapp.update_indicator");
            intent.putExtra("update_indicator_extra_setting", z ? 1 : 0);
            getAppContext().sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
        } else {
            // Turning firmware off sends 0 only when no app update is still pending.
            if (str != null && str.compareToIgnoreCase("newFirmware") == 0) {
                if (!PreferenceHelper.hasAppUpdate()) {
                    intent = new Intent("com.jaltatia.cloudapp.update_indicator");
                    intent.putExtra("update_indicator_extra_setting", z ? 1 : 0);
                    getAppContext().sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
                }
            } else if (str != null && str.compareToIgnoreCase("newApp") == 0) {
                PreferenceHelper.setHasAppUpdate(false);
                // Turning the app indicator off clears the saved flag. It then sends 0 only if the
                // router's stored setting indicator is off; this class sets that indicator only
                // for newFirmware.
                if (isCloudLogin() && cloudDeviceInfo != null) {
                    if (!getPushManager().isSettingIndicatorOn(cloudDeviceInfo.getMac())) {
                        intent = new Intent("com.jaltatia.cloudapp.update_indicator");
                        intent.putExtra("update_indicator_extra_setting", z ? 1 : 0);
                        getAppContext().sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
                    }
                } else if (!getPushManager().isSettingIndicatorOn(PreferenceHelper.getRouterMac(""))) {
                    intent = new Intent("com.jaltatia.cloudapp.update_indicator");
                    intent.putExtra("update_indicator_extra_setting", z ? 1 : 0);
                    getAppContext().sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
                }
            } else if (str != null && str.compareToIgnoreCase("newFeedback") == 0) {
                PreferenceHelper.setHasFeedbackUpdate(false);
                // Turning feedback off also sends the about-setting extra, with both extras 0.
                Intent intent2 = new Intent("com.jaltatia.cloudapp.update_indicator");
                intent2.putExtra("update_indicator_extra_setting", z ? 1 : 0);
                intent2.putExtra("update_indicator_about_setting", z ? 1 : 0);
                getAppContext().sendBroadcast(intent2, "com.jaltatia.permission.RECV_PUSH_MSG");
            }
        }
        // Only newFirmware changes stored flags. For example, updateIndicator(false,
        // "NEWFIRMWARE") with an app update pending sends no broadcast. It still resets the
        // firmware boot flag and sets the setting indicator to false for the chosen router's MAC.
        if (isCloudLogin() && cloudDeviceInfo != null) {
            if (!z && str != null && str.compareToIgnoreCase("newFirmware") == 0) {
                getPushManager().resetNewFirmwareBootup(cloudDeviceInfo.getMac());
            }
            if (str == null || str.compareToIgnoreCase("newFirmware") != 0) {
                return;
            }
            getPushManager().setSettingIndicator(cloudDeviceInfo.getMac(), z);
            return;
        }
        // The same steps, keyed by the saved LAN router MAC when cloud login is off or no cloud
        // device is chosen.
        if (!z && str != null && str.compareToIgnoreCase("newFirmware") == 0) {
            getPushManager().resetNewFirmwareBootup(PreferenceHelper.getRouterMac(""));
        }
        if (str == null || str.compareToIgnoreCase("newFirmware") != 0) {
            return;
        }
        getPushManager().setSettingIndicator(PreferenceHelper.getRouterMac(""), z);
    }

    /**
     * Ignores a null activity. The dialog is built on the UI thread through runOnUiThread, so any
     * thread may call this, and i goes to ErrorDialog unchanged.
     */
    public static void showCustomDialog(final Activity activity, final int i) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                new ErrorDialog(activity, i).show();
            }
        });
    }

    /**
     * Loads the devices bound to the signed-in cloud account into the device list. It blocks on
     * the cloud request, so it must not run on the UI thread.
     */
    public void loadAccountData() {
        // Uses the static deviceManager, so onCreate must have run.
        deviceManager.loadCloudDevices();
    }

    public static boolean isAllowed(String str) {
        // Returns true for every input, null included.
        return true;
    }

    public static void startPushService(Context context) {
        // The token and email are read from preferences at call time and passed as extras, so the
        // service gets whatever is stored then.
        Intent intent = new Intent(context, CloudMsgPushService.class);
        intent.putExtra("extra_token", PreferenceHelper.getCloudAccessToken());
        intent.putExtra("extra_username", PreferenceHelper.getUserEmail());
        context.startService(intent);
    }

    @Override // com.facebook.react.ReactApplication
    public ReactNativeHost getReactNativeHost() {
        return this.reactNativeHost;
    }

    @Override // android.app.Application
    public void onCreate() {
        // Order matters here. appContext is set before anything reads it, PushMsgDb takes it,
        // RouterComm is created before initRouterComm uses it, and SoLoader.init precedes React
        // Native's native loads. The OkHttp client, which reads the certificate asset through
        // appContext, replaces React Native's shared client before any React network request.
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        deviceManager = DeviceManager.getInstance();
        pushManager = new PushMsgDb(appContext);
        guidanceEntity = new GuidanceEntity();
        routerComm = new RouterComm();
        initRouterComm();
        SoLoader.init(this, false);
        OkHttpClientProvider.replaceOkHttpClient(createOkHttpClient());
        // Resets this preference to false on every process start.
        PreferenceHelper.setCloseSpeedTestProviderTip(false);
    }

    @Override // android.app.Application
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Android does not call onTerminate on production devices, so cleanup placed here would not
     * run there.
     */
    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
    }
}
