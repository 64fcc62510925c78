package com.jaltatia.cloudrouter.entity;

/**
 * Router reply to a WAN status query.
 */
public class RouterWanStatusRsp {
    public int error_code;
}
