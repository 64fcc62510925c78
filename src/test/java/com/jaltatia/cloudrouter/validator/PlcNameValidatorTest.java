/*
 * Checks the codes PlcNameValidator returns: a string resource id for each error and 0 for an
 * accepted name, with the second argument true only in the empty-name case.
 */
package com.jaltatia.cloudrouter.validator;

import static org.junit.Assert.assertEquals;

import com.jaltatia.cloudrouter.R;

import org.junit.Test;

/** The powerline extender name rule: 4 to 24 bytes, non-ASCII characters counting three. */
public class PlcNameValidatorTest {
    private final PlcNameValidator validator = new PlcNameValidator();

    @Test
    public void refusesEmptyAndWrongLengthNames() {
        assertEquals(R.string.edit_error_plc_name_null, validator.validate("", true));
        // "ab" is 2 bytes, under the minimum of 4; nine é at three bytes each come to 27, over 24.
        assertEquals(R.string.edit_error_plc_name_invalid, validator.validate("ab", false));
        assertEquals(R.string.edit_error_plc_name_invalid, validator.validate("ééééééééé", false));
    }

    @Test
    public void acceptsNamesAtTheBounds() {
        assertEquals(0, validator.validate("abcd", false));
        // Eight é come to exactly 24 bytes, the upper bound, so the name is accepted.
        assertEquals(0, validator.validate("éééééééé", false));
    }
}
