/*
 * Describes one storage device: names, position, type, USB status, a numeric MAC, and sizes kept
 * as strings.
 */
package com.jaltatia.cloudrouter.entity;

public class FilessGetDeviceSingleInfo {
    public String devname;
    public String extIdx;
    public int extUsbStatus;
    public String free;
    public long mac;
    public String name;
    public String percent;
    public String position;
    public String size;
    public int type;
    public String used;
}
