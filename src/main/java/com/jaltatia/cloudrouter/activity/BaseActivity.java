package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.activity.basesection.KeyboardHideActivity;

/**
 * Base of the older full-screen flat screens: each sets its own layout with setContentView; a
 * touch outside the focused field hides the keyboard.
 */
public abstract class BaseActivity extends KeyboardHideActivity {
}
