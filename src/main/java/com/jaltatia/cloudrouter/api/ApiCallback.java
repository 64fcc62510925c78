package com.jaltatia.cloudrouter.api;

/**
 * api回调
 */
public interface ApiCallback {
}
