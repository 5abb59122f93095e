/*
 * Pairs a spot number with its parameters. Hosts and adapters name ads by this number in fetch,
 * show and the listener's spot events.
 */
package com.jalreza.interstitial;

public class AdstirInterstitialSpot {

    private final int spot;
    private final AdstirInterstitialParam param;

    public AdstirInterstitialSpot(int spot, AdstirInterstitialParam param) {
        this.spot = spot;
        this.param = param;
    }

    public int getSpot() {
        return spot;
    }

    public AdstirInterstitialParam getParam() {
        return param;
    }
}
