// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLovinAdService {
    /** Loaded ads not yet shown. */
    public final List<AppLovinAd> readyAds = new CopyOnWriteArrayList<AppLovinAd>();

    /**
     * Always succeeds at once here; the real service loads over the network and can fail.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        AppLovinAd ad = new AppLovinAd();
        readyAds.add(ad);
        listener.adReceived(ad);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
    }
}
