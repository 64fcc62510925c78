/*
 * Declares one accessor returning a MAC address string.
 */
package com.jaltatia.cloudrouter.adapter;

public interface MacAddressProvider {
    String getMac();
}
