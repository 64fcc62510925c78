package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.MainApplication;

public class PppoeMtuValidator implements BooleanValidator {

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

        // The router rules on the value, and any non-negative result means valid. Non-numeric
        // input throws NumberFormatException instead of returning false.
        return MainApplication.getRouterComm().
                setSlpIntValue("protocol", "pppoe", "mtu",
                        Integer.parseInt(input)) >= 0;
    }
}
