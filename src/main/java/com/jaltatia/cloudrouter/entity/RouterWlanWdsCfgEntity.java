package com.jaltatia.cloudrouter.entity;

/**
 * WDS configuration status of one band.
 */
public class RouterWlanWdsCfgEntity {
}
