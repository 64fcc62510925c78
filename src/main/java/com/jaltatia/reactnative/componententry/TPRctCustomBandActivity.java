/*
 * Opens the CustomBand React component, using the base activity's launch parameters.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctCustomBandActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "CustomBand";
    }
}
