package com.jaltatia.cloudrouter.entity;

/**
 * The network section of a module spec reply.
 */
public class CloudGetLanInfoEntity {
}
