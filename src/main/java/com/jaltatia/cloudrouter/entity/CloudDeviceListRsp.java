/*
 * Response wrapper that pairs error_code with the device-list result.
 */
package com.jaltatia.cloudrouter.entity;

public class CloudDeviceListRsp {
    public int error_code;
    public CloudDeviceListEntity result;
}
