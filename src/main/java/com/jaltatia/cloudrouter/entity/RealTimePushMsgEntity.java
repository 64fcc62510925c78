package com.jaltatia.cloudrouter.entity;

/**
 * One realtime push message from the router: the event name and its attributes.
 */
public class RealTimePushMsgEntity {
    public String event;
    public CloudEventAttribute attribute;
}
