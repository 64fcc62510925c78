package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.util.TPVerifyHelper;

public class TPVerifyCode16Validator implements BooleanValidator {

    /**
     * @param input      value needs validation
     * @param allowEmpty empty input allowed or not
     * @return true if validate true, otherwise false
     */

    public boolean validate(String input, boolean allowEmpty) {

        // Empty input returns allowEmpty before verify is called.
        if (input.length() == 0) {
            return allowEmpty;
        }

        // Same as the 13, 14 and 15 variants except for the first argument passed to verify.
        return TPVerifyHelper.verify(16, input);
    }
}
