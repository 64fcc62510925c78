package com.jaltatia.cloudrouter.entity;

/**
 * A response or result that carries only an error code.
 */
public class SingleErrorCodeEntity {
    public int error_code;

    public SingleErrorCodeEntity(int error_code) {
        this.error_code = error_code;
    }
}
