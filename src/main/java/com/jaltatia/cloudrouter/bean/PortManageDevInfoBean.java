/*
 * Holds one port-managed device with its capability lists and per-PHY entries, and prints all of
 * them as one debug string.
 */
package com.jaltatia.cloudrouter.bean;

import java.util.ArrayList;

public class PortManageDevInfoBean {
    public String mac;
    public String phy_num;
    public  String power_pos;
    public  String online;
    public  String cap;
    public  String svlan;
    public  String name;
    public  ArrayList<String> sfp_capability;
    public ArrayList<String> sub_func;
    public ArrayList<PortManagePhyInfoBean> phy_info;

    @Override
    public String toString() {
        // Calls toString on sfp_capability, sub_func and phy_info, so all three lists must be set
        // first. phy_info entries print through PortManagePhyInfoBean.toString.
        return "mac = " + mac + ", phy_num = " + phy_num + ", power_pos = " +  power_pos
                + ", online = " + online + ", cap = " + cap + ", svlan = "
                + svlan + ", name = " + name + ", sfp_capability = " + sfp_capability.toString()
                + ", sub_func = " + sub_func.toString() + ", phy_info = " + phy_info.toString();
    }

}
