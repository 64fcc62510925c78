package com.jaltatia.slpservicejni.RouterEntity;

import java.util.ArrayList;

/**
 * The display names of an enumerated router property, indexed by the property's values.
 * Callers may relabel entries in place.
 */
public class SlpPropertyEntity {
    private ArrayList<String> displayNameList;

    public ArrayList<String> getDisplayNameList() {
        return displayNameList;
    }
}
