/*
 * Exercises the app's network layer against the router and cloud services that StandInTestBase
 * sets up, in four independent tests. The first turns the UDP discovery callback into a
 * CompletableFuture and checks the reply. The second connects locally through the static
 * MainApplication.deviceManager and then reads capabilities from the shared RouterComm. The third
 * fetches over HTTPS with React Native's OkHttp client provider, and the fourth signs in to the
 * cloud and queries bound devices. The device manager and RouterComm are app-wide objects, so each
 * check reads state left by the calls made just before it in the same method.
 */
package com.jaltatia.cloudrouter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.TPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

import core.config.cloud.router.ConfigKeys;

/** The API layer: UDP discovery, DeviceManager's connect and capabilities, the app's TLS trust, CloudApi's sign-in and device list. */
public class ApiLayerTest extends StandInTestBase {

    @Test
    public void discoveryFindsTheStandInRouter() throws Exception {
        // The future turns the callback into a blocking result: onSuccess completes it with the
        // list, and onError completes it exceptionally, so get() rethrows the failure inside an
        // ExecutionException instead of waiting forever.
        CompletableFuture<ArrayList<RouterDiscoverDatagram>> found = new CompletableFuture<>();
        RouterDiscovery.discoverRouters("0.0.0.0", new ListResultCallback() {
            @Override
            public void onSuccess(ArrayList<RouterDiscoverDatagram> result) {
                found.complete(result);
            }

            @Override
            public void onError(TPException e) {
                found.completeExceptionally(e);
            }
        });
        // get() has no timeout and blocks until one of the callbacks fires; taking index 0 expects
        // the first reply to be the router at 127.0.0.2.
        RouterDiscoverDatagram router = found.get().get(0);
        assertEquals("02-1A-2B-3C-4D-5E", router.mac);
        assertEquals("127.0.0.2", router.ip);
        assertEquals("SR-AC1200", router.model);
    }

    @Test
    public void deviceManagerConnectsAndLoadsCapabilities() {
        // The router object is changed only while its monitor is held, the same lock the other
        // tests take before they read its state.
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass-1");
        }
        DeviceManager devices = MainApplication.deviceManager;
        // Zero is the success code for each DeviceManager call here; discovery runs first so that
        // getLocalDevices has an entry at index 0.
        assertEquals(0, devices.discoverDevices());
        RouterDevice device = devices.getLocalDevices().get(0);
        // The password passed here is the one just written into the router's device properties.
        assertEquals(0, device.verifyPassword("", "admin-pass-1"));
        assertEquals(0, devices.connectDevice(device.deviceId));
        // connectDevice makes the connected device current, so getCurrentDevice returns that same
        // object.
        assertEquals(device, devices.getCurrentDevice());
        // the router's function tree: module_spec (no new_module_spec) with hnat 1, wifison 0 and the nas module
        assertEquals("module_spec", ConfigKeys.moduleSpecName);
        // The feature numbers are read from the shared RouterComm after the connect, so they
        // reflect the capabilities loaded by that call.
        assertTrue(MainApplication.getRouterComm().isFeatureSupported(34));
        assertFalse(MainApplication.getRouterComm().isFeatureSupported(26));
        assertTrue(MainApplication.getRouterComm().isFeatureSupported(17));
    }

    @Test
    public void appHttpClientTrustsTheCloudThroughItsCertificateAsset() throws Exception {
        Request request = new Request.Builder().url("https://src.example/agreementIndex.json").build();
        // try-with-resources closes the response, which releases its connection back to the client
        // even when the assertion fails.
        try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void cloudApiSignsInAndListsBoundDevices() {
        assertEquals(0, CloudApi.loginAccount("user@example.com", "cloud-pass-1", "WirelessRouter_AndroidPhone", "uuid-1"));
        ArrayList<CloudDeviceInfoBean> bound = new ArrayList<>();
        // deviceColumns is copied into a mutable ArrayList for the call; results are appended to
        // bound, which starts empty, so its size counts only what this call added.
        assertEquals(0, CloudApi.getAllRouterDevices("SLP", new ArrayList<>(Arrays.asList(ConfigKeys.deviceColumns)), bound));
        assertEquals(1, bound.size());
        assertEquals("Home", bound.get(0).alias);
        assertEquals("02-1A-2B-3C-4D-5E", bound.get(0).deviceMac);
    }
}
