package com.jaltatia.reactnative.componententry;

/**
 * Opens the "SettingMeshVC" screen with the base class's default launch parameters.
 */
public class TPRctSettingMeshActivity extends RouterComponentActivity {
    @Override
    protected String getMainComponentName() {
        return "SettingMeshVC";
    }
}
