/*
 * Opens the WiredExtender React component, using the base activity's launch parameters.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctWiredExtenderActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "WiredExtender";
    }
}
