package com.jaltatia.slpservicejni.RouterEntity;

/**
 * The property description returned by RouterCommJNI's getSlpProperty.
 */
public class SlpPropertyWrapperEntity {
    private SlpPropertyEntity slpPropertyEntity;

    public SlpPropertyEntity getSlpPropertyEntity() {
        return slpPropertyEntity;
    }
}
