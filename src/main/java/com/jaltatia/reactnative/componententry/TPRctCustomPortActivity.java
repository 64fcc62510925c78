/*
 * Opens the CustomPort React component, using the base activity's launch parameters.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctCustomPortActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "CustomPort";
    }
}
