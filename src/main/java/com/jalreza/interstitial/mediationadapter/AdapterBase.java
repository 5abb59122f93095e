/*
 * Holds what the host hands an adapter and forwards the adapter's events to the host's listener.
 * setUp must run first, since the on* forwarders, hasFreeSpace and getRewardCallbackThread all
 * read the fields it sets. Subclasses supply their allowed types, callback URL format and SDK key,
 * and the static getAvailableConfigs filters the host's configs for them. For rewarded ads,
 * getRewardCallbackThread builds an unstarted thread that sends one GET to the callback URL, which
 * the REWARD_CALLBACK_ORIGIN property can redirect.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;

import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialDistResponse;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the adapters. The mediation host hands each instance its activity, ad type, distribution
 * response and listener through setUp, and hears back through the listener.
 */
public abstract class AdapterBase {

    /**
     * Java system property. When set, such as "http://127.0.0.1:8080", it replaces the scheme and
     * host of the reward callback URL.
     */
    public static final String REWARD_CALLBACK_ORIGIN = "com.jalreza.rewardCallbackOrigin";
    /**
     * 10 MiB, that is 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    protected Activity activity;
    private String type;
    private AdstirInterstitialDistResponse distResponse;
    private AdapterListener listener;

    /**
     * Calling it again replaces all four values. Events and later callback threads then use the
     * new ones.
     */
    public void setUp(Activity activity, String type, AdstirInterstitialDistResponse distResponse, AdapterListener listener) {
        this.activity = activity;
        this.type = type;
        this.distResponse = distResponse;
        this.listener = listener;
    }

    protected abstract String[] getAllowedTypes();

    /**
     * A String.format pattern that receives, in order, spid and nid as integers, then user, ifa,
     * rewardId, rewardCurrency, rewardAmount and validation, each URL-encoded.
     */
    protected abstract String getRewardedVideoCallbackUrl();

    protected abstract String getSdkKey();

    /**
     * The configs whose class name is name and whose type is one of allowedTypes.
     */
    protected static ArrayList<AdstirInterstitialConfig> getAvailableConfigs(ArrayList<AdstirInterstitialConfig> configs, String name, String[] allowedTypes) {
        ArrayList<AdstirInterstitialConfig> available = new ArrayList<AdstirInterstitialConfig>();
        for (AdstirInterstitialConfig config : configs) {
            // Order is kept. For example, among AppLovin/instl, AppLovin/banner and Maio/vrm with
            // name AppLovin and types {instl, vrm}, only the first survives. An empty allowedTypes
            // keeps nothing.
            if (config.getClassName().equals(name) && Arrays.asList(allowedTypes).contains(config.getType())) {
                available.add(config);
            }
        }
        return available;
    }

    /**
     * Whether the cache directory has room for an ad's media.
     */
    protected boolean hasFreeSpace() {
        // Compares the usable bytes of the activity's cache directory with MIN_FREE_SPACE. It
        // needs setUp to have supplied the activity.
        return activity.getCacheDir().getUsableSpace() >= MIN_FREE_SPACE;
    }

    protected String getType() {
        return type;
    }

    protected AdstirInterstitialDistResponse getDistResponse() {
        return distResponse;
    }

    /**
     * Each forwarder calls the listener directly on the caller's thread. Before setUp the listener
     * is null and the call throws.
     */
    protected void onLoad(int spot) {
        listener.onLoad(spot);
    }

    protected void onFailed(int spot) {
        listener.onFailed(spot);
    }

    protected void onStartFailed(int spot) {
        listener.onStartFailed(spot);
    }

    protected void onStart() {
        listener.onStart();
    }

    protected void onClose() {
        listener.onClose();
    }

    protected void onClicked() {
        listener.onClicked();
    }

    protected void onFinished(AdstirVideoRewardResult result) {
        listener.onFinished(result);
    }

    protected void onReward() {
        listener.onReward();
    }

    protected void onRewardCanceled() {
        listener.onRewardCanceled();
    }

    /**
     * Sends the reward callback, the callback URL filled with the distribution response's values.
     */
    protected Thread getRewardCallbackThread() {
        // Reads the response once when the thread is built, so a later setUp does not change the
        // request. The thread is returned unstarted, and the caller must start it.
        final AdstirInterstitialDistResponse dist = distResponse;
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // URLEncoder uses form encoding. For example "user 1" becomes user+1 and
                    // "sig&1" becomes sig%261, so values cannot break the query apart.
                    String url = String.format(getRewardedVideoCallbackUrl(), dist.spid, dist.nid,
                            URLEncoder.encode(dist.user, "UTF-8"), URLEncoder.encode(dist.ifa, "UTF-8"),
                            URLEncoder.encode(dist.rewardId, "UTF-8"), URLEncoder.encode(dist.rewardCurrency, "UTF-8"),
                            URLEncoder.encode(dist.rewardAmount, "UTF-8"), URLEncoder.encode(dist.validation, "UTF-8"));
                    // Read at run time, not when the thread is built.
                    String origin = System.getProperty(REWARD_CALLBACK_ORIGIN);
                    if (origin != null) {
                        url = origin + url.substring(url.indexOf('/', url.indexOf("//") + 2));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // getResponseCode is what actually sends the GET. The body is never read;
                        // only the status is logged.
                        Log.d("Reward callback answered " + connection.getResponseCode());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Every failure, from a null field or a malformed URL to a refused connection,
                    // is only logged. The host hears nothing of the callback's outcome.
                    Log.e(e);
                }
            }
        });
    }
}
