package com.jaltatia.cloudrouter.activity.basesection;

/**
 * Base of the older cloud account screens (login, register, reset, bind). Each screen sets its own
 * full-screen layout; like the other input screens, a touch outside the focused field hides the
 * keyboard.
 */
public abstract class BaseAccountActivity extends KeyboardHideActivity {
}
