/*
 * Wraps a spot's name-to-value map without copying it. getParameter gives null for a name that is
 * absent.
 */
package com.jalreza.interstitial;

import java.util.Map;

/**
 * A spot's parameters, name to value.
 */
public class AdstirInterstitialParam {

    private final Map<String,String> parameters;

    public AdstirInterstitialParam(Map<String,String> parameters) {
        this.parameters = parameters;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }
}
