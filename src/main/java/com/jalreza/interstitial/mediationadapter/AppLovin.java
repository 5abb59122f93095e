/*
 * Adapts the AppLovin SDK to the mediation layer for interstitial ("instl") and rewarded video
 * ("vrm") spots. The static init reads each spot's configuration into shared static maps keyed by
 * spot number, plus one shared sdkKey, and must run before fetch. fetch checks the manifest and
 * configuration, tests free space on a background task, then calls load on the UI thread. load
 * requests an ad and reports onLoad or onFailed; show then plays it, and the listeners forward
 * display, click, playback and reward events to the AdapterBase callbacks. The interstitial dialog
 * and the loaded interstitial ad are static, so all instances share them.
 */
package com.jalreza.interstitial.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialParam;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppLovin extends AdapterBase {

    /**
     * Placement name per spot number, filled only from non-empty "placement" parameters; lint's
     * SparseArray suggestion is suppressed for this map.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer,String> placements = new HashMap<Integer,String>();
    /**
     * Zone id per spot number, filled only from non-empty "zoneId" parameters. init rejects a
     * configuration where both maps have entries or both are empty, so a successful init leaves
     * exactly one of them populated.
     */
    public static HashMap<Integer,String> zoneIds = new HashMap<Integer,String>();
    /**
     * One key for every spot; each spot read in init overwrites it, so the last AppLovin spot's
     * "sdkKey" value wins.
     */
    public static String sdkKey;

    private static final String NAME = "AppLovin";
    /**
     * Reward callback template handed to AdapterBase; its placeholders take two integers and then
     * six strings, in the order spid, nid, user, ifa, reward id, currency, amount, validation.
     */
    private static final String REWARDED_VIDEO_CALLBACK_URL = "https://vr.mediation.example/video/reward/callback/applovin_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";
    /**
     * Ad types this adapter serves. On devices below KitKat, init replaces it with an empty array,
     * which getAllowedTypes then returns.
     */
    private static String[] allowedTypes = {
        "instl",
        "vrm"
    };
    /**
     * Initialization state: 0 before init, 1 after a completed init, 2 through setInitAlready, and
     * 99 when the placement/zoneId configuration was rejected.
     */
    private static int initStatus = 0;
    private int spot_no;
    private AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * Settings used when show enables verbose logging and when the interstitial hide listener
     * requests the next ad; load builds its own separate settings object.
     */
    private AppLovinSdkSettings settings = new AppLovinSdkSettings();
    /**
     * Passed to onFinished after every playback end; this instance reuses the same object for each
     * playback.
     */
    private AdstirVideoRewardResult result = new AdstirVideoRewardResult();
    /**
     * Last ad delivered by the interstitial load listener, shared across instances. show passes it
     * to showAndRender, and the display listener ignores events for any other ad.
     */
    private static AppLovinAd currentAd;

    
    public static int getInitStatus() {
        return initStatus;
    }

    public static void setInitExec() {
        initStatus = 1;
    }

    public static void setInitAlready() {
        initStatus = 2;
    }

    /**
     * Returns this spot's placement rather than sdkKey, so the result is null for a spot
     * configured only with a zoneId.
     */
    @Override
    public String getSdkKey() {
        return placements.get(spot_no);
    }

    /**
     * Interstitial dialog created by the first instl load and shared by every instance. show uses
     * it without a null check, so load must have run first.
     */
    private static AppLovinInterstitialAdDialog intlAd;


    @Override
    protected String[] getAllowedTypes() {
        return allowedTypes;
    }

    @Override
    protected String getRewardedVideoCallbackUrl() {
        return REWARDED_VIDEO_CALLBACK_URL;
    }


    /**
     * Fails at once when the manifest lacks either AppLovin activity, or when the spot has neither
     * a placement nor a zoneId. Otherwise hasFreeSpace runs in the background, and its result,
     * delivered on the UI thread, chooses between onFailed and load.
     */
    public void fetch(int spot_no) {
        this.spot_no = spot_no;
        if (! AndroidManifest.hasActivities(this.activity.getApplicationContext(),
                "com.applovin.adview.AppLovinInterstitialActivity",
                "com.applovin.adview.AppLovinConfirmationActivity")) {
            Log.e("There has no definition of the AppLovin's activities in AndroidManifest.xml. Please check the manual.");
            onFailed(spot_no);
            return;
        }
        final String placement = placements.get(spot_no);
        final String zoneId = zoneIds.get(spot_no);
        if (placement == null && zoneId == null) {
            onFailed(spot_no);
            return;
        }
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                return hasFreeSpace();
            }
            @Override
            protected void onPostExecute(Boolean has_free_space) {
                super.onPostExecute(has_free_space);
                if (!has_free_space) {
                    // Reads the field rather than the parameter, so a later fetch that changes
                    // spot_no before this task finishes reports under the newer spot.
                    onFailed(AppLovin.this.spot_no);
                    return;
                }
                load(activity);
            }
        };
        task.execute();        
    }

    /**
     * Must run before fetch so the maps and sdkKey are filled. Below KitKat it disables the
     * adapter and returns. With no matching configs it returns without touching any state.
     */
    public static void init(Activity activity,
            ArrayList<AdstirInterstitialConfig> configs) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { 
            allowedTypes = new String[ 0 ];
            return;
        }
        
        ArrayList<AdstirInterstitialConfig> available_configs = AdapterBase.getAvailableConfigs(configs, NAME, allowedTypes);
        if (available_configs.size() == 0) {
            Log.d("Skipping initialization of AppLovin");
            return;
        }
        try {
            synchronized (placements) {
                // Iterates all configs rather than available_configs, filtering on the class name
                // here.
                for (AdstirInterstitialConfig config : configs) {
                    if (!config.getClassName().equals("AppLovin")) {
                        continue;
                    }
                    
                    for (AdstirInterstitialSpot spot : config.getSpots()) {
                        int spot_no = spot.getSpot();
                        AdstirInterstitialParam param = spot.getParam();
                        sdkKey = param.getParameter("sdkKey");
                        if (!StringUtil.isEmpty(param.getParameter("placement"))) {
                            placements.put(spot_no, param.getParameter("placement"));
                        }
                        String zoneId = param.getParameter("zoneId");
                        if (!StringUtil.isEmpty(zoneId)) {
                            zoneIds.put(spot_no, zoneId);
                        }
                    }
                }
				// Example: a placement on spot 1 and a zoneId on spot 2 fill both maps and are
				// rejected with status 99; a config with neither value is rejected the same way.
				if (placements.size() > 0 && zoneIds.size() > 0
					|| zoneIds.size() == 0 && placements.size() == 0) { // zoneIdとplacementが両方ある場合も、共にない場合も初期化しない
					initStatus = 99;
					Log.e("AppLovin only allows zoneId or placement");
					// Returning here skips setInitExec, so initStatus stays 99.
					return;
				}
            }
            // A repeated call after a completed init has already refilled the maps above, but it
            // does not set the status again.
            if (getInitStatus() == 1 || getInitStatus() == 2) {
                Log.d("Skipping initialization of AppLovin");
                Log.d("initialization status is " + getInitStatus());
                return;
            }
        } catch (Exception e) {
            Log.e(e);
        }
        Log.d("Initialization of AppLovin is successful");
        setInitExec();
    }
    
    
    /**
     * Runs on the UI thread and builds a fresh verbose settings object on each call. A null sdkKey
     * fails the spot at once. The instl branch uses the shared dialog and currentAd. The vrm
     * branch creates a new incentivized ad on each call, bound to the zone when one is set, and
     * preloads it.
     */
    private void load(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String zoneId = zoneIds.get(spot_no);
                final AppLovinSdkSettings settings = new AppLovinSdkSettings();
                settings.setVerboseLogging(true);
                if (sdkKey == null) {
                    onFailed(spot_no);
                } else {
                    AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext());
                    if (getType().equals("instl")) {
                        if (intlAd == null) {
                            intlAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext()), activity);
                        }
                        // A new request is made only when no ad is ready yet. Its listener stores
                        // the result in currentAd and reports it.
                        if (!intlAd.isAdReadyToDisplay()) {
                            if (!StringUtil.isEmpty(zoneId)) {
                                AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext()).getAdService().loadNextAdForZoneId(zoneId, appLovinAdLoadListener());
                            } else {
                                AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinAdLoadListener());
                            }
                        } else {
                            // Otherwise checks readiness once a second, up to 15 times (about 15 s),
                            // off the UI thread. Whether it succeeds or gives up, the result is posted
                            // back to the UI thread.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    for (int i = 0; i < 15; i++) {
                                        if (intlAd.isAdReadyToDisplay()) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onLoad(spot_no);
                                                }
                                            });
                                            return;
                                        }
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            // An interruption only prints the trace, and the loop
                                            // moves on to the next check.
                                            e.printStackTrace();
                                        }
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFailed(spot_no);
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else if (getType().equals("vrm")) {
                        if (!StringUtil.isEmpty(zoneId)) {
                            rewardedAd = AppLovinIncentivizedInterstitial.create(zoneId, sdk);
                        } else {
                            rewardedAd = AppLovinIncentivizedInterstitial.create(sdk);
                        }
                        rewardedAd.preload(new AppLovinAdLoadListener() {
                            @Override
                            public void failedToReceiveAd(int errcode) {
                                onFailed(spot_no);
                            }

                            @Override
                            public void adReceived( AppLovinAd ad ) {
                                // A received ad is reported only if it is ready to display and a
                                // distribution response exists; otherwise the spot fails.
                                if (rewardedAd.isAdReadyToDisplay() && getDistResponse() != null) {
                                    if (sdkKey != null) {
                                        onLoad(spot_no);
                                    }
                                } else {
                                    onFailed(spot_no);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh listener for each request. The received ad becomes the shared currentAd
     * before onLoad is called, and show depends on that value.
     */
    private AppLovinAdLoadListener appLovinAdLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                currentAd = ad;
                onLoad(spot_no);
            }

            @Override
            public void failedToReceiveAd(int code) {
                onFailed(spot_no);
            }
        };
    }

    /**
     * adDisplayed matches by identity and adHidden matches by equals, so both ignore events for
     * ads other than currentAd.
     */
    private AppLovinAdDisplayListener getApplovinAdDisplayListenerInterstitial() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                if (ad == currentAd) {
                   onStart();
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                if (ad.equals(currentAd)) {
                    onClose();
                    // After closing, the next ad is requested right away with the same
                    // zone-or-size choice as load, using the instance settings field. Its listener
                    // updates currentAd and calls onLoad again.
                    final String zoneId = zoneIds.get(spot_no);
                    if (!StringUtil.isEmpty(zoneId)) {
                        AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext()).getAdService().loadNextAdForZoneId(zoneId, appLovinAdLoadListener());
                    } else {
                        AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinAdLoadListener());
                    }
                }
            }
        };
    }

    /**
     * Reports every ad without comparing it to a stored one. On hide it runs load again, which
     * creates and preloads a new incentivized ad.
     */
    private AppLovinAdDisplayListener getApplovinAdDisplayListenerVideoReward() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                onStart();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                onClose();
                load(activity);
            }
        };
    }

    /**
     * Used by both types, because show also attaches it to the interstitial dialog. Example: a
     * fully watched video gives onFinished, the reward callback thread, then onReward.
     * percentViewed is not read, so a partly watched video gives onFinished then onRewardCanceled.
     */
    private AppLovinAdVideoPlaybackListener applovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            onFinished(result);
            if (fullyWatched) {
                getRewardCallbackThread().start();
                onReward();
            } else {
                onRewardCanceled();
            }
        }
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {}
    };

    /**
     * Every reward validation callback is ignored; the reward depends only on fullyWatched in the
     * playback listener.
     */
    private AppLovinAdRewardListener applovinAdRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {}
        @Override
        public void userOverQuota(AppLovinAd ad, Map response) {}
        @Override
        public void userRewardRejected(AppLovinAd ad, Map response) {}
        @Override
        public void userRewardVerified(AppLovinAd ad, Map response) {}
        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {}
    };

    private AppLovinAdClickListener applovinAdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            onClicked();
        }
    };



    
    /**
     * vrm shows only when the incentivized ad exists and is ready, and passes the placement when
     * no zoneId is set; otherwise it falls through to onStartFailed. instl has no readiness check
     * and returns true once showAndRender is called with currentAd. Any other type reports
     * onStartFailed and returns false.
     */
    public boolean show(int spot_no) {
        final String zoneId = zoneIds.get(spot_no);
        if (getType().equals("vrm")) {
            if (rewardedAd != null && rewardedAd.isAdReadyToDisplay()) {
                if (!StringUtil.isEmpty(zoneId)) {
                    rewardedAd.show(activity, applovinAdRewardListener, applovinAdVideoPlaybackListener, getApplovinAdDisplayListenerVideoReward(), applovinAdClickListener);
                } else {
                    String placement = placements.get(spot_no);
                    rewardedAd.show(activity, placement, applovinAdRewardListener, applovinAdVideoPlaybackListener, getApplovinAdDisplayListenerVideoReward(), applovinAdClickListener);
                }
                return true;
            }
        } else if (getType().equals("instl")) {
            settings.setVerboseLogging(true);
            intlAd.setAdVideoPlaybackListener(applovinAdVideoPlaybackListener);
            intlAd.setAdDisplayListener(getApplovinAdDisplayListenerInterstitial());
            intlAd.setAdClickListener(applovinAdClickListener);
            if (!StringUtil.isEmpty(zoneId)) {
                intlAd.showAndRender(currentAd);		
            } else {
                String placement = placements.get(spot_no);
                intlAd.showAndRender(currentAd, placement);
            }
            return true;
        }
        onStartFailed(spot_no);
        return false;
    }

    public void pause()	{
    }

    public void resume(Activity activity){
    }

    /**
     * Dismisses the shared static dialog, which every instance uses.
     */
    public void destroy() {
        if (intlAd != null) {
            intlAd.dismiss();
        }
    }

}
