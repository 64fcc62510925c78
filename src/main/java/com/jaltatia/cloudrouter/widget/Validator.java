package com.jaltatia.cloudrouter.widget;

/**
 * Checks the text of a TPCommonEditText. A null result means there is nothing to report.
 */
public abstract class Validator {

    public abstract ValidationResult validate(TPCommonEditText editText, String text);

    /**
     * code is negative for an error, whose text is in message. A non-negative code carries a value
     * such as a password strength level, often with a null message.
     */
    public static class ValidationResult {
        public int code;
        public String message;

        public ValidationResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
