package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.AppUtil;

public class LanNetmaskValidator implements BooleanValidator {

    /**
     * @param input      value needs validation
     * @param allowEmpty empty input allowed or not
     * @return true if validate true, otherwise false
     */

    public boolean validate(String input, boolean allowEmpty) {

        // Empty input returns allowEmpty without a router call.
        if (input.length() == 0) {
            return allowEmpty;
        }

        // Checked against the network/lan section, not dhcpd; any non-negative router result means
        // valid.
        return MainApplication.getRouterComm().
                setSlpIntValue("network", "lan", "netmask",
                        AppUtil.ipToInt(input)) >= 0;
    }
}
