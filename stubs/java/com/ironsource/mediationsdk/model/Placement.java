package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the ironSource placement: the named slot an ad was shown in.
 */
public class Placement {

    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
