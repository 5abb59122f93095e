// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import standin.Viewer;

/**
 * Ready while its SDK instance holds an ad not yet shown. Showing plays the ad through the
 * listeners as the simulated viewer in standin.Viewer acts.
 */
public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    /**
     * Stored but never called here, while the SDK reports video start and end through it for video
     * ads.
     */
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAd onScreen;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public boolean isAdReadyToDisplay() {
        return !sdk.getAdService().readyAds.isEmpty();
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        sdk.getAdService().readyAds.remove(ad);
        onScreen = ad;
        displayListener.adDisplayed(ad);
        if (Viewer.tapsAd) {
            clickListener.adClicked(ad);
        }
        if (Viewer.closesAd) {
            dismiss();
        }
    }

    /**
     * The placement is dropped here, while the SDK records the impression under it.
     */
    public void showAndRender(AppLovinAd ad, String placement) {
        showAndRender(ad);
    }

    public void dismiss() {
        AppLovinAd ad = onScreen;
        if (ad != null) {
            onScreen = null;
            displayListener.adHidden(ad);
        }
    }
}
