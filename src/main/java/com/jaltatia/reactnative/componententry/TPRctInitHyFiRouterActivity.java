/*
 * Opens the HyFiInitEntry React component, using the base activity's launch parameters.
 */
package com.jaltatia.reactnative.componententry;

public class TPRctInitHyFiRouterActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "HyFiInitEntry";
    }
}
