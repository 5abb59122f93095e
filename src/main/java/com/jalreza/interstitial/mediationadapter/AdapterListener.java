/*
 * The events an adapter forwards through AdapterBase. Load and start outcomes carry the spot,
 * while the rest report on the ad being shown.
 */
package com.jalreza.interstitial.mediationadapter;

import com.jalreza.videoreward.AdstirVideoRewardResult;

/**
 * What the mediation host hears from an adapter, one method per event.
 */
public interface AdapterListener {
    void onLoad(int spot);
    void onFailed(int spot);
    void onStartFailed(int spot);
    void onStart();
    void onClose();
    void onClicked();
    void onFinished(AdstirVideoRewardResult result);
    void onReward();
    void onRewardCanceled();
}
