// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per SDK key. Its ad service holds the ads that were loaded and not yet shown.
 */
public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<String, AppLovinSdk>();
    private final AppLovinAdService adService = new AppLovinAdService();

    /**
     * Ignores settings and context, unlike the AppLovin SDK, which uses both to start.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (!instances.containsKey(sdkKey)) {
            instances.put(sdkKey, new AppLovinSdk());
        }
        return instances.get(sdkKey);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
