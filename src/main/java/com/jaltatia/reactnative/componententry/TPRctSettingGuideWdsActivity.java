package com.jaltatia.reactnative.componententry;

/**
 * Opens the "SettingGuide" screen with the base class's default launch parameters.
 */
public class TPRctSettingGuideWdsActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "SettingGuide";
    }
}
