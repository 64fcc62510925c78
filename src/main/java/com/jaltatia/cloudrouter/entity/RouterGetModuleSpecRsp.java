/*
 * Response body carrying an error code with function, device-info and network entities.
 */
package com.jaltatia.cloudrouter.entity;

public class RouterGetModuleSpecRsp{
    public int error_code;
    public FunctionEntity function;
   	public RouterDeviceInfoEntity device_info;
   	public CloudGetLanInfoEntity network;
}
