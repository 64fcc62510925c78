/*
 * Response holding an error code that defaults to -1, plus login data created empty.
 */
package com.jaltatia.cloudrouter.entity;

public class ErrorCodeRsp {
    public LoginDataEntity data;
    public int error_code;

    public ErrorCodeRsp() {
        this.error_code = -1;
        this.data = new LoginDataEntity();
    }
}
