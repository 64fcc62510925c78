package com.jaltatia.cloudrouter.entity;

/**
 * Router reply to the hyfi get_led_status action: "1" when the light is on.
 */
public class CloudHyFiLightRsp {
    public int error_code;
    public String status;
}
