package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.MainApplication;

import java.util.ArrayList;

/**
 * Module spec of the current router: its app version and, where a module spec reply fills them,
 * the module list and the option lists of the WAN and wireless settings. Feature support is
 * answered from the spec that RouterComm holds for the current router.
 */
public class ModuleSpecEntity {
    public String app_version;
    public ModuleList module_list;
    public ArrayList<String> wan_rate;
    public ArrayList<String> pppoe_conn_mode;
    public ArrayList<String> pppoe_dial_mode;
    public ArrayList<String> dhcpserver_mode;
    public ArrayList<String> wireless2g_channel;
    public ArrayList<String> wireless5g_channel;
    public ArrayList<String> wireless2g_mode;
    public ArrayList<String> wireless5g_mode;

    public boolean supportFeature(int id) {
        return MainApplication.getRouterComm().isFeatureSupported(id);
    }

    /**
     * A module the router lacks stays null.
     */
    public static class ModuleList {
        public String hyfi;
    }
}
