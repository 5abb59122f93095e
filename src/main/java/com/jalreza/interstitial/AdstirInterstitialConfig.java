/*
 * One entry from the host's config list. getAvailableConfigs keeps it only when its class name
 * matches exactly and its type is among the adapter's allowed types.
 */
package com.jalreza.interstitial;

import java.util.List;

/**
 * The spots that one adapter class serves for one ad type ("instl" or "vrm").
 */
public class AdstirInterstitialConfig {

    private final String className;
    private final String type;
    private final List<AdstirInterstitialSpot> spots;

    public AdstirInterstitialConfig(String className, String type, List<AdstirInterstitialSpot> spots) {
        this.className = className;
        this.type = type;
        // The list is kept as passed, not copied.
        this.spots = spots;
    }

    public String getClassName() {
        return className;
    }

    public String getType() {
        return type;
    }

    public List<AdstirInterstitialSpot> getSpots() {
        return spots;
    }
}
