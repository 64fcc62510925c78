package com.jaltatia.cloudrouter.validator;

/**
 * Checks one input value. TPEditor calls validate without knowing the concrete type.
 */
public interface BooleanValidator {

    /**
     * @param input      value needs validation
     * @param allowEmpty empty input allowed or not
     * @return true if validate true, otherwise false
     */
    boolean validate(String input, boolean allowEmpty);
}
