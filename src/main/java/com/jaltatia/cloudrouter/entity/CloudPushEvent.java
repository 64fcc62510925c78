package com.jaltatia.cloudrouter.entity;

/**
 * A cloud push event parsed from JSON: the event name, the device it concerns and its attributes.
 */
public class CloudPushEvent {
    public String event;
    public String deviceId;
    public CloudEventAttribute attribute;
}
