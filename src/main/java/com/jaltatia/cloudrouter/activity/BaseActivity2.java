package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;

/**
 * Base of the older flat screens. Their template is TitleBarActivity's: the title bar, content
 * inflated by inflateContent, and the hooks onSetupContent, onContentViewReady(View), onSetupData
 * (arguments), onSetupViews, onSetupEvents and onSetupFinished (loading), called in that order.
 */
public abstract class BaseActivity2 extends TitleBarActivity {
}
