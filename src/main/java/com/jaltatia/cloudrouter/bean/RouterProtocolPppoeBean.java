/*
 * Holds PPPoE dial and connection modes, server, access name, login credentials and MTU;
 * serializable.
 */
package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

public class RouterProtocolPppoeBean implements Serializable {
    public int dial_mode;
    public int conn_mode;
    public String server;
    public String access;
    public String username;
    public String password;
    public int mtu;
}
