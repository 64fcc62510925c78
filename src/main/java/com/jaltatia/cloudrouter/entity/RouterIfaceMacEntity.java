package com.jaltatia.cloudrouter.entity;

/**
 * This phone's MAC as the router sees it (host).
 */
public class RouterIfaceMacEntity {
    public String host;
}
