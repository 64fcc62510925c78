package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.MainApplication;

public class PppoePasswordValidator implements BooleanValidator {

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

        // There is no local format check; the router rules on the text, and any non-negative
        // result means valid.
        return MainApplication.getRouterComm().
                setSlpStringValue("protocol", "pppoe", "password", input) >= 0;
    }
}
