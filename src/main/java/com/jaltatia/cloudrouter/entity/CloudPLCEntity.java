package com.jaltatia.cloudrouter.entity;

/**
 * The router's PLC section: its (URL-encoded) name and MAC address.
 */
public class CloudPLCEntity {
    public String name;
    public String mac;
}
