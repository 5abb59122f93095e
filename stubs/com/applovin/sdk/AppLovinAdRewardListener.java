// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userDeclinedToViewAd(AppLovinAd ad);
    void userOverQuota(AppLovinAd ad, Map response);
    void userRewardRejected(AppLovinAd ad, Map response);
    void userRewardVerified(AppLovinAd ad, Map response);
    void validationRequestFailed(AppLovinAd ad, int responseCode);
}
