// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);
    void failedToReceiveAd(int errorCode);
}
