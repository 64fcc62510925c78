package com.jaltatia.cloudrouter.validator;

/**
 * Marker interface with no methods, so callers need the concrete type to call validate.
 */
public interface BooleanValidator {

}
