package com.jaltatia.cloudrouter.entity;

/**
 * The router's bridge (WDS) link as the status screen shows it: the status of the 2.4 GHz and
 * 5 GHz bridge (0 off, 1 connecting, 2 connected, 3 failed).
 */
public class RouterWlanWdsStatusEntity {
    public int status2g;
    public int status5g;
}
