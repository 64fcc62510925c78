/*
 * Opens the RepeaterConfig React component, using the base activity's launch parameters.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctRepeaterConfigActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "RepeaterConfig";
    }
}
