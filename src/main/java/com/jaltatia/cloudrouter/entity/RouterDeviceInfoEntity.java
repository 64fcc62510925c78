package com.jaltatia.cloudrouter.entity;

/**
 * The device_info section of a module spec reply.
 */
public class RouterDeviceInfoEntity {
}
