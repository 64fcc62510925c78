/*
 * Opens the RepeaterModeChange React component, using the base activity's launch parameters.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctRepeaterModeChangeActivity extends RouterComponentActivity {
    @Override
    protected String getMainComponentName() {
        return "RepeaterModeChange";
    }
}
