package com.jaltatia.cloudrouter.entity;

/**
 * The data block of a router error reply; code carries the detailed error code.
 */
public class LoginDataEntity {
    public int code;
}
