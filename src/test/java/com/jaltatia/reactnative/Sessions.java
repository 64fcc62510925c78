package com.jaltatia.reactnative;

import static org.junit.Assert.assertEquals;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/** The state a user reaches by logging in, made through the app's own API calls. */
public final class Sessions {

    private Sessions() {
    }

    /** LAN: the router found by discovery is the current device, its admin password set and its capabilities read. */
    public static RouterDevice lan() {
        DeviceManager devices = MainApplication.deviceManager;
        // the device list is a singleton: a fresh app starts with it empty
        devices.clearDevices();
        assertEquals(0, devices.discoverDevices());
        RouterDevice device = devices.getLocalDevices().get(0);
        devices.setCurrentDevice(device);
        assertEquals(0, devices.connectDevice(device.deviceId));
        assertEquals(0, RouterSettingsApi.setPasswordWithLevel("admin-pass-1", 1));
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        assertEquals(0, device.loadSpecExt());
        return device;
    }

    /** Cloud: the account signed in and its bound router reached through the cloud relay. */
    public static RouterDevice cloud() {
        DeviceManager devices = MainApplication.deviceManager;
        assertEquals(0, CloudApi.loginAccount("user@example.com", "cloud-pass-1", "WirelessRouter_AndroidPhone",
                InstallationId.getInstallationId()));
        PreferenceHelper.setUserEmail("user@example.com");
        PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
        assertEquals(0, devices.loadCloudDevices());
        RouterDevice device = devices.getRemoteDevices().get(0);
        assertEquals(0, devices.connectDevice(device.deviceId));
        return device;
    }
}
