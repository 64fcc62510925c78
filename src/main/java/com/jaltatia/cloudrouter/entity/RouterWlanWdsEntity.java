package com.jaltatia.cloudrouter.entity;

/**
 * WDS settings of one band.
 */
public class RouterWlanWdsEntity {
}
