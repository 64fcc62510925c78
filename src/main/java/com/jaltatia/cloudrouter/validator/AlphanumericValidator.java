package com.jaltatia.cloudrouter.validator;

public class AlphanumericValidator implements BooleanValidator {

    /**
     * @param input      value needs validation
     * @param allowEmpty empty input allowed or not
     * @return true if validate true, otherwise false
     */

    public boolean validate(String input, boolean allowEmpty) {

        // Empty input is decided here, so the "*" below never matches an empty string.
        if (input.length() == 0) {
            return allowEmpty;
        }

        // Only ASCII letters and digits; spaces, punctuation and non-ASCII letters fail.
        return input.matches("[0-9A-Za-z]*");
    }
}
