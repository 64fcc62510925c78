/*
 * FTP settings held as two integer flags: enabled and WAN access.
 */
package com.jaltatia.cloudrouter.entity;

public class FilessGetConfigFtp {
    public int enable;
    public int wanAccess;
}
