package com.jaltatia.cloudrouter.entity;

/**
 * A HyFi extender as the router lists it; the name comes URL-encoded.
 */
public class CloudHyfiExtBean {
    public String idx;
    public String name;
}
