package com.jaltatia.cloudrouter.activity;

/**
 * The WAN connection types of the WAN settings screens; the ordinal travels in the "protocol"
 * extra between them.
 */
enum ProtocolType {
    DHCP, STATIC, PPPOE
}
