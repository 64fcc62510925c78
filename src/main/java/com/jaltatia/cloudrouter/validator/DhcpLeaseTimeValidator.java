package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.MainApplication;

public class DhcpLeaseTimeValidator implements BooleanValidator {

    /**
     * @param input      value needs validation, in minutes
     * @param allowEmpty empty input allowed or not
     * @return true if validate true, otherwise false
     */

    public boolean validate(String input, boolean allowEmpty) {

        // Empty input returns allowEmpty without a router call.
        if (input.length() == 0) {
            return allowEmpty;
        }

        // Input is in minutes and the router gets seconds, so "120" is sent as 7200. Non-numeric
        // input returns false.
        int minutes;
        try {
            minutes = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            return false;
        }
        return MainApplication.getRouterComm().
                setSlpIntValue("dhcpd", "udhcpd", "lease_time",
                        minutes * 60) >= 0;
    }
}
