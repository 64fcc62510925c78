/*
 * Opens the Ipv6Setting component; notifyIpv6Reboot lets native code send it IPv6RebootEvent with
 * payload 0.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctIPV6Activity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "Ipv6Setting";
    }

    public void notifyIpv6Reboot() {
        sendEvent("IPv6RebootEvent", 0);
    }
}
