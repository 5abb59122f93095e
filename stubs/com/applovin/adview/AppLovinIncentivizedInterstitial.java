// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import standin.Viewer;

/**
 * A rewarded video: preload readies one ad, show plays it through the listeners as the simulated
 * viewer in standin.Viewer acts.
 */
public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    /**
     * The zone ID and SDK are ignored here; the SDK's create ties the rewarded ad to that zone and
     * instance.
     */
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        ad = new AppLovinAd();
        listener.adReceived(ad);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The reward listener is never called here, whereas the SDK reports a validated reward through
     * userRewardVerified.
     */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        displayListener.adDisplayed(shown);
        playbackListener.videoPlaybackBegan(shown);
        playbackListener.videoPlaybackEnded(shown, Viewer.watchesToEnd ? 100 : 40, Viewer.watchesToEnd);
        if (Viewer.tapsAd) {
            clickListener.adClicked(shown);
        }
        if (Viewer.closesAd) {
            displayListener.adHidden(shown);
        }
    }

    public void show(Activity activity, String placement, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        show(activity, rewardListener, playbackListener, displayListener, clickListener);
    }
}
