package com.jaltatia.cloudrouter.entity;

/**
 * Default cloud reply: an error code and a message.
 */
public class CloudDefaultRsp {
    public int error_code;
    public String msg;
}
