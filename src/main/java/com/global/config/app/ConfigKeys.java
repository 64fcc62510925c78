package com.global.config.app;

/**
 * Names RouterComm reads from the router's "function" module.
 */
public class ConfigKeys {
    /** The section of the "function" module that holds the router's capability flags. */
    public static final String FEATURE = "module_spec";
}
