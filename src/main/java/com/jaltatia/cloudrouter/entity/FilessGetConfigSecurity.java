package com.jaltatia.cloudrouter.entity;

/**
 * NAS share security settings; anonymous is held as a decimal string ("0" or "1").
 */
public class FilessGetConfigSecurity {
    public String anonymous;
    public String username;
    public String password;
}
