// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
    void adHidden(AppLovinAd ad);
}
