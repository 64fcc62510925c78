package com.jaltatia.cloudrouter.util;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * Lets the router rule on one WAN option value, chosen by its verify code: 13 is the PPPoE MTU,
 * 14 the PPPoE access (service) name, 15 the PPPoE server name and 16 the static IP MTU. The value
 * is staged with the router client, and any non-negative result means valid.
 */
public class TPVerifyHelper {

    /**
     * MTU values must be numeric; other text makes Integer.parseInt throw. An unknown code is
     * never valid.
     */
    public static boolean verify(int code, String value) {
        switch (code) {
            case 13:
                return MainApplication.getRouterComm().setSlpIntValue("protocol", "pppoe", "mtu", Integer.parseInt(value)) >= 0;
            case 14:
                return MainApplication.getRouterComm().setSlpStringValue("protocol", "pppoe", "access", value) >= 0;
            case 15:
                return MainApplication.getRouterComm().setSlpStringValue("protocol", "pppoe", "server", value) >= 0;
            case 16:
                return MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "mtu", Integer.parseInt(value)) >= 0;
            default:
                return false;
        }
    }
}
