package com.jaltatia.cloudrouter.entity;

/**
 * The function section of a module spec reply.
 */
public class FunctionEntity {
}
