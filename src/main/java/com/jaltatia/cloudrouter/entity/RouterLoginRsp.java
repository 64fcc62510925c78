package com.jaltatia.cloudrouter.entity;

/**
 * Router login reply. data stays null when the reply has no data block.
 */
public class RouterLoginRsp {
    public int error_code;
    public LoginDataEntity data;
}
