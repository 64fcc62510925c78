/*
 * Maps the router's realtime message reply: an error code plus a system block of pushed messages.
 */
package com.jaltatia.cloudrouter.entity;

import java.util.List;
import java.util.Map;

/**
 * Router reply to a realtime_push_msg query.
 */
public class RouterGetRealtimeMsgRsp {
    public int error_code;
    public SystemEntity system;

    public static class SystemEntity {
        /**
         * Each list element maps a key string to one push message.
         */
        public List<Map<String, RealTimePushMsgEntity>> realtime_push_msg;
    }
}
