/*
 * Declares no methods; PlcNameValidator implements it and defines its own int-returning validate.
 */
package com.jaltatia.cloudrouter.validator;

public interface IntResultValidator {

}
