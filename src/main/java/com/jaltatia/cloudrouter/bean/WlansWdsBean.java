/*
 * Groups four WlanWdsBean entries, one per named field, without logic.
 */
package com.jaltatia.cloudrouter.bean;

public class WlansWdsBean {
    public WlanWdsBean wlanWds2g;
    public WlanWdsBean wlanWds5g;
    public WlanWdsBean wlanWds5g1;
    public WlanWdsBean wlanWds5g4;
}
