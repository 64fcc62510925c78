/*
 * Keeps one process-wide list of routers gathered from two sources: LAN discovery over the current
 * Wi-Fi network (connType 0) and the cloud account's bound devices (connType 1). discoverDevices
 * and loadCloudDevices each clear only their own type before refilling it. A cloud entry replaces
 * a LAN entry with the same MAC, and a LAN datagram is added only when its MAC is absent.
 * connectDevice points the shared router connection at the chosen device, loads its spec, records
 * it as current and copies its state into application-wide fields through applyDeviceState. The
 * current device is stored as an id and looked up again on each access.
 */
package com.jaltatia.cloudrouter.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 设备管理器
 * 发现设备并管理已发现设备列表 保存设备列表信息
 */
public class DeviceManager {
    private ArrayList<RouterDevice> devices = new ArrayList<RouterDevice>();  // 设备列表
    /**
     * Holds the last discovery result. It is set to null when the phone is not on Wi-Fi, when
     * discovery reports an error, or when the wait is interrupted, and mergeDeviceLists treats
     * null as nothing to merge.
     */
    private List<RouterDiscoverDatagram> discoveredDatagrams = new ArrayList<RouterDiscoverDatagram>();                // 发现路由器仅用于局域网连接
    /**
     * Replaced by a fresh list on each loadCloudDevices call. applyDeviceState searches this list
     * by deviceId.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices = new ArrayList<CloudDeviceInfoBean>(); // 用于存放查询到的绑定设备
    /**
     * Only the id is kept, so getCurrentDevice returns null once that entry has been removed from
     * devices.
     */
    private String currentDeviceId;                    // 当前设备
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile DeviceManager instance = null;

    private DeviceManager() {
        // 避免通过new实例化对象，只提供此私有实现
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (RouterDevice.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    // 获取connType为0的设备
    public synchronized ArrayList<RouterDevice> getLocalDevices() {
        // Returns a new list, so callers may change it without touching devices, but its elements
        // are the same RouterDevice objects.
        ArrayList<RouterDevice> list = new ArrayList<RouterDevice>();
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            RouterDevice dev = iterator.next();
            if (dev.connType == 0) {
                list.add(dev);
            }
        }
        return list;
    }

    // 获取connType为1的设备
    public synchronized ArrayList<RouterDevice> getRemoteDevices() {
        ArrayList<RouterDevice> list = new ArrayList<RouterDevice>();
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            RouterDevice dev = iterator.next();
            if (dev.connType == 1) {
                list.add(dev);
            }
        }
        return list;
    }

    // 获取设备数量
    public synchronized int getDeviceCount() {
        return (devices == null) ? 0 : devices.size();
    }

    ////////////////////////////////////////////////////////////////////////////
    // 查找、删除对象
    ////////////////////////////////////////////////////////////////////////////
    // 根据访问标识码deviceId查找对象
    public synchronized RouterDevice findByDeviceId(String deviceId) {
        RouterDevice device = null;
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            device = iterator.next();
            // equalsIgnoreCase returns false for a null argument, so findByDeviceId(null) returns
            // null. getCurrentDevice relies on this after clearCurrentDevice.
            if (device.deviceId.equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    //根据mac查找设备
    public RouterDevice findByMac(String mac) {
        RouterDevice device = null;
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            device = iterator.next();
            // Matches the MAC case-insensitively and returns the first entry that matches.
            if (device.mac.equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    // 根据路由器mac值从已发现设备列表中删除
    private void removeByMac(String mac) {
        RouterDevice device = null;
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            device = iterator.next();
            if (device.mac.equalsIgnoreCase(mac)) {
                // Removes every entry with this MAC, not just the first. Going through the
                // iterator avoids a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    // 根据路由器模式从已发现设备列表的清理
    private void removeByMode(int mode) {
        RouterDevice device = null;
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            device = iterator.next();
            // A mode of 0 clears LAN entries and a mode of 1 clears cloud entries.
            if (device.connType == mode) {
                iterator.remove();
            }
        }
    }

    // 判断是否存在与指定mac相同的对象
    // @return true表示存在，false表示不存在
    private boolean hasMac(String mac) {
        boolean isMatch = false;
        RouterDevice device = null;
        Iterator<RouterDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            device = iterator.next();
            // Case-insensitive, unlike findDatagram, which compares MACs with exact equals.
            if (device.mac.equalsIgnoreCase(mac)) {
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }

    // 根据mac获取发现的数据包
    // @return 返回数据包，没有找到时返回null
    private RouterDiscoverDatagram findDatagram(String mac) {
        RouterDiscoverDatagram datagram = null;
        Iterator<RouterDiscoverDatagram> iterator = discoveredDatagrams.iterator();
        while (iterator.hasNext()) {
            datagram = iterator.next();
            // Datagrams with a null MAC are skipped, and the comparison is case-sensitive.
            if (datagram.mac != null && datagram.mac.equals(mac)) {
                return datagram;
            }
        }
        return null;
    }

    private CloudDeviceInfoBean findCloudDevice(String deviceId) {
        CloudDeviceInfoBean result = null;
        Iterator<CloudDeviceInfoBean> iterator = cloudDevices.iterator();
        while (iterator.hasNext()) {
            result = iterator.next();
            // Returns the first bound device whose id matches regardless of case, or null when the
            // cloud list has none.
            if (result.deviceId.equalsIgnoreCase(deviceId)) {
                return result;
            }
        }
        return null;
    }

    // 清空设备
    public void clearDevices() {
        if (devices != null && devices.size() > 0)
            devices.clear();
        return;
    }

    // 获取当前设备
    public RouterDevice getCurrentDevice() {
        return findByDeviceId(currentDeviceId);
    }

    // 设置当前设备
    public void setCurrentDevice(RouterDevice device) {
        // device must not be null. Only its id is stored; the object itself is not held.
        this.currentDeviceId = device.deviceId;
    }

    // 清除当前设备
    public void clearCurrentDevice() {
        this.currentDeviceId = null;
        return;
    }

    // 获取最近活跃路由器信息
    public synchronized RouterDevice getActiveDevice() {
        // The saved id is written only by connectDevice, and only for cloud devices. If it matches
        // an offline entry, or none, the loop below falls back to the first online cloud entry in
        // list order. For example, a saved id whose entry has online 0 gives way to the first
        // entry with connType 1 and online 1, or to null. The fallback loop never picks a LAN
        // device.
        RouterDevice currentDevice = findByDeviceId(PreferenceHelper.getRecentlyDevice());
        // 如果现在设备不在线的话 设置为null
        if (currentDevice != null && currentDevice.online == 0){
            currentDevice = null;
        }
        if (currentDevice == null && devices.size() > 0){  // 取第一个在线的云连接设备
            Iterator<RouterDevice> iterator = devices.iterator();
            while (iterator.hasNext()){
                RouterDevice device = iterator.next();
                if (device.connType == 1 && device.online != 0){
                    currentDevice = device;
                    break;
                }
            }
        }
        return currentDevice;
    }


    //////////////////////////////////////////////////////////////////////////////////
    // 编排方法（处理某个或多个对象）
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * 发现连接方式中的设备
     */
    public synchronized int discoverDevices() {
        //如果已有相同类型 清除设备重新添加
        removeByMode(0);
        // LAN entries are dropped before the network check, so off Wi-Fi the list holds no LAN
        // devices at all.
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {

            WifiManager wifiManager = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The latch makes discovery synchronous. This thread blocks until one of the two
            // callbacks counts down, and it keeps the manager's lock while it waits, so the other
            // synchronized methods wait too.
            final CountDownLatch latch = new CountDownLatch(1);
            // The phone's own Wi-Fi address is converted to text and handed to discovery.
            RouterDiscovery.discoverRouters(CommonUtils.intToIp(wifiInfo.getIpAddress()), new ListResultCallback() {
                @Override
                public void onError(TPException e) {
                    discoveredDatagrams = null;

                    latch.countDown();
                }

                @Override
                public void onSuccess(ArrayList<RouterDiscoverDatagram> datagrams) {
                    discoveredDatagrams = datagrams;
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it, then reports failure as
                // -1.
                Thread.currentThread().interrupt();
                discoveredDatagrams = null;
                return -1;
            }

            if (discoveredDatagrams != null && discoveredDatagrams.size() > 0) {
                Iterator<RouterDiscoverDatagram> iterator = discoveredDatagrams.iterator();
                while (iterator.hasNext()) {
                    RouterDiscoverDatagram datagram = iterator.next();
                    // A datagram whose MAC is already listed, for example by a cloud entry, is not
                    // added, so a bound router appears once, as its cloud entry.
                    if (!hasMac(datagram.mac)) {
                        devices.add(new RouterDevice(datagram));
                    }
                }
            }

            // Returns 0 even when no router answered. -1 means not on Wi-Fi or interrupted.
            return 0;
        } else {
            discoveredDatagrams = null;
            return -1;
        }
    }

    /**
     * 把已发现但不在列表中的局域网设备合并到设备列表
     * A LAN router skipped by discoverDevices because a cloud entry had its MAC comes back here
     * when the cloud list no longer holds that MAC.
     */
    public synchronized void mergeDeviceLists() {
        if (discoveredDatagrams == null) {
            return;
        }
        Iterator<RouterDiscoverDatagram> iterator = discoveredDatagrams.iterator();
        while (iterator.hasNext()) {
            RouterDiscoverDatagram datagram = iterator.next();
            if (!hasMac(datagram.mac)) {
                devices.add(new RouterDevice(datagram));
            }
        }
    }

    // 查询绑定的设备列表并添加到已发现设备列表
    public synchronized int loadCloudDevices() {
        // Example: if a LAN entry has MAC aa:bb and the cloud list holds AA:BB, removeByMac drops
        // the LAN entry because the comparison ignores case, and the cloud entry takes its place.
        removeByMode(1);
        ArrayList<String> colunms = new ArrayList<String>();
        colunms.addAll(Arrays.asList(ConfigKeys.deviceColumns));
        cloudDevices = new ArrayList<CloudDeviceInfoBean>();
        // The query fills cloudDevices in place and returns an error code. The list is published
        // and its entries are added only when that code is 0.
        int error = CloudApi.getAllRouterDevices("SLP", colunms, cloudDevices);
        if (error == 0) {
            MainApplication.cloudDeviceInfos = cloudDevices;
            Iterator<CloudDeviceInfoBean> iterator = cloudDevices.iterator();
            while (iterator.hasNext()) {
                CloudDeviceInfoBean cdi = iterator.next();
                removeByMac(cdi.deviceMac);
                devices.add(new RouterDevice(cdi));
            }
        }
        return error;
    }



    /**
     * 连接设备 先查询模块版本
     *
     * @param deviceId
     * @return
     */
    public int connectDevice(String deviceId) {
        int error = 0;

        // The lookup ignores case. An unknown id returns -1 before the shared connection is
        // touched.
        RouterDevice device = findByDeviceId(deviceId);
        if (device == null) {
            return -1;
        }

        if (device.connType == 1) { // 云连接设备按deviceId访问
            // Every later router request follows these settings. Cloud devices are addressed by
            // deviceId. LAN devices are addressed by deviceName, which the datagram constructor
            // fills with the discovered IP.
            MainApplication.getRouterComm().setCloudConnectionType(1);
            MainApplication.getRouterComm().setCloudDeviceID(device.deviceId);
        } else { // 局域网设备直连
            MainApplication.getRouterComm().setCloudConnectionType(0);
            MainApplication.getRouterComm().setSlpRouterIP(device.deviceName);
        }

        // Must come after the connection is retargeted, because the spec queries go through it.
        // Any error other than the LAN exception below is returned as-is, and the previous current
        // device is kept.
        error = device.loadModuleSpec();
        // 局域网设备返回-40401时同样视为连接成功
        if (error == 0 || (device.connType == 0 && error == -40401)) {
            error = 0;
        } else {
            return error;
        }

        // The current device changes only after the spec load has been accepted.
        this.currentDeviceId = deviceId;

        if (device.connType == 1) {
            // Only cloud devices are persisted, and getActiveDevice reads that value back on a
            // later start.
            PreferenceHelper.setRecentlyDevice(deviceId);
        }

        applyDeviceState(device);

        return 0;
    }

    /**
     * 把设备 RouterDevice 上的信息更新到全局变量中
     *
     * @param device
     */
    public void applyDeviceState(RouterDevice device) {
        // A fresh ModuleSpecEntity is published with only app_version filled in from the device
        // state.
        ModuleSpecEntity module = new ModuleSpecEntity();
        module.app_version = device.routerState.appVersion;

        MainApplication.setModuleSpec(module);

        MainApplication.featureSpec = device.routerState.featureSpec;
        MainApplication.wirelessSpec = device.routerState.wirelessSpec;
        MainApplication.networkSpec = device.routerState.networkSpec;
        MainApplication.securitySpec = device.routerState.securitySpec;
        MainApplication.systemSpec = device.routerState.systemSpec;
        MainApplication.hardwareSpec = device.routerState.hardwareSpec;
        // LAN connections persist the IP, model, MAC and session key and turn push off. Cloud
        // connections take the matching bound-device record, which is null when none matches, and
        // turn push on.
        if (device.connType == 0) {
            PreferenceHelper.setRouterIp(device.deviceName);
            PreferenceHelper.setRouterModel(device.model);
            PreferenceHelper.setRouterMac(device.mac);
            PreferenceHelper.setRouterSlp(device.sessionKey);
            MainApplication.connectMode = device.connectMode;
            MainApplication.ipAddress = device.ipAddress;
            MainApplication.routerDiscoverDatagram = findDatagram(device.mac);
            MainApplication.setPushEnabled(false);
        } else {
            MainApplication.cloudDeviceInfo = findCloudDevice(device.deviceId);
            MainApplication.setPushEnabled(true);
        }
    }

    /**
     * 判断设备是否需要验证
     *
     * @param device
     */
    public void checkAuth(RouterDevice device) {
        // Always probes over LAN by deviceName, whatever the device's connType, and leaves the
        // shared connection in LAN mode afterward.
        MainApplication.getRouterComm().setSlpRouterIP(device.deviceName);
        MainApplication.getRouterComm().setCloudConnectionType(0);

        int error = RouterSettingsApi.queryNetworkSys();
        // 返回-40401且认证错误码不为-40405时需要验证身份
        if (error == -40401 && MainApplication.getRouterComm()
                .getSlpIntValue("authentication", "data", "code").getIntValue() != -40405) {
            device.authRequired = true;
        } else {
            device.authRequired = false;
        }
    }
}
