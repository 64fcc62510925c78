package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Returns int codes rather than a boolean: 0 for accepted, 1 for empty-but-required or not IPv4, 3
 * for refused by the router. No path returns 2.
 */
public class DhcpdIpValidator {

    /**
     * @param input      value needs validation
     * @param allowEmpty empty input allowed or not
     * @param optionKey  dhcpd option the value is checked for
     * @return 0 if validate true, 1 if the input is empty or malformed, 3 if the router rejects it
     */

    public int validate(String input, boolean allowEmpty, String optionKey) {

        // Empty input is settled here without contacting the router; null input throws.
        if (input.length() == 0) {
            return allowEmpty ? 0 : 1;
        }

        // check format of input
        if (!CommonUtils.isValidIpv4(input)) {
            return 1;
        }

        // let the router check the value of the dhcpd option
        int ret = MainApplication.getRouterComm().setSlpIntValue(
                "dhcpd", "udhcpd",
                optionKey, AppUtil.ipToInt(input));

        // Any non-negative result from setSlpIntValue counts as accepted.
        return ret >= 0 ? 0 : 3;
    }

}
