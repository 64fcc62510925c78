package com.jaltatia.cloudrouter.entity;

/**
 * One device of the mesh: the router itself or a connected extender, with its firmware state.
 */
public class WifiSonBean {
    public String idx;
    public long lmac;
    public String mac;
    public String name;
    public String model;
    public String ip;
    public String cur_fw_version;
    public String newest_fw_version;
    public String hw_version;
    public String updateLog;
    public int support_ol_upgrade;
    public int sta_num_host;
    public int sta_num_guest;
    public int updateStatus;
}
