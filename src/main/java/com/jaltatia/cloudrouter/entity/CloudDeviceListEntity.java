/*
 * Holds the device list found in a cloud device-list response's result.
 */
package com.jaltatia.cloudrouter.entity;

import java.util.List;

public class CloudDeviceListEntity {
    public List<CloudDeviceInfoEntity> deviceList;
}
