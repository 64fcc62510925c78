package com.jaltatia.reactnative.componententry;

/**
 * Opens the "WANSetting" screen with the base class's default launch parameters.
 */
public class TPRctSettingWANActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "WANSetting";
    }
}
