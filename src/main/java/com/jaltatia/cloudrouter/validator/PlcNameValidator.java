package com.jaltatia.cloudrouter.validator;

import com.jaltatia.cloudrouter.R;

public class PlcNameValidator implements IntResultValidator {

    // counts non-ASCII characters as three bytes
    private boolean isLengthValid(String input) {
        int utf8len = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) < 128) {
                utf8len++;
            } else {
                utf8len += 3;
            }
        }
        // Estimated size must be 4 to 24 bytes. "ab" (2) fails, eight non-ASCII characters (24)
        // pass, and nine (27) fail.
        if (utf8len < 4 || utf8len > 24) {
            return false;
        }
        return true;
    }

    /**
     * @param input      value needs validation
     * @param allowEmpty not used
     * @return 0 if validate true, otherwise the string resource id of the error
     */

    public int validate(String input, boolean allowEmpty) {

        // allowEmpty is ignored: an empty name always returns the empty-name error.
        if (input.length() == 0) {
            return R.string.edit_error_plc_name_null;
        }

        if (!isLengthValid(input)) {
            return R.string.edit_error_plc_name_invalid;
        }

        return 0;
    }

}
