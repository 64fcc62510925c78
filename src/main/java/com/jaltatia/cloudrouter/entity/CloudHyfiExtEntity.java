/*
 * Plain data holder; every field, status and idx included, is a String.
 */
package com.jaltatia.cloudrouter.entity;

public class CloudHyfiExtEntity {
    public String mac;
    public String status;
    public String idx;
    public String name;
    public String ip;
}
