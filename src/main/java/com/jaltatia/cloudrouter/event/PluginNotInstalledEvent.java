package com.jaltatia.cloudrouter.event;

/**
 * Posted on the EventBus when a plugin page is asked for but the plugin is not on the router; the
 * tab host answers with its dialog.
 */
public class PluginNotInstalledEvent {
}
