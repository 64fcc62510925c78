package com.jaltatia.cloudrouter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.cloudrouter.service.MarketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;
import standin.cloud.CloudStandIn;
import standin.router.RouterStandIn;

/** Starts the stand-in cloud and router (fresh state) around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected CloudStandIn cloud;
    protected RouterStandIn router;

    @Before
    public void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        router = RouterStandIn.start();
        // the phone trusts the stand-in cloud's CA, as it would trust the real one
        HttpsURLConnection.setDefaultSSLSocketFactory(StandIns.clientTls().getSocketFactory());
        joinWifi();
        // the app's process-wide device list starts empty, as in a freshly started process
        MainApplication.deviceManager.clearDevices();
        MainApplication.deviceManager.clearCurrentDevice();
        // as a phone's system does, binding to the app's market service creates it and hands over its binder
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, MarketService.class),
                Robolectric.buildService(MarketService.class).create().get().onBind(null));
    }

    /** The phone is on the router's Wi-Fi. */
    protected static void joinWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    @After
    public void stopStandIns() {
        router.stop();
        cloud.stop();
    }

    /** A finger on the middle of the view, delivered through its window as a user's tap: a view that is not shown or has no size gets nothing. */
    protected static void tapInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // the looper's clock moves on with the time waited, so delayed messages come due as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
