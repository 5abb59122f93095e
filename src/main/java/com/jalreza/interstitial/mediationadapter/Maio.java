/*
 * Adapts the maio SDK to the mediation layer for interstitial and rewarded video spots. The static
 * init maps each spot number to a zone and back, fixes one media id, and starts the SDK on the UI
 * thread with a single static listener. fetch checks the manifest and free space; load then polls
 * the SDK until the zone can show or gives up, and show plays the ad. Because the SDK listener is
 * static, show records the showing adapter in lastInstance, and the listener forwards events to
 * that instance.
 */
package com.jalreza.interstitial.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialDistResponse;
import com.jalreza.interstitial.AdstirInterstitialParam;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.util.ArrayList;
import java.util.HashMap;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class Maio extends AdapterBase {

  /**
   * Zone id per spot number; a value is null when a spot lacks "ZoneID". Lint's SparseArray
   * suggestion is suppressed for this map.
   */
  @SuppressLint("UseSparseArrays")
  public static HashMap<Integer,String> zoneIds = new HashMap<Integer,String>();
  /**
   * Reverse map from zone id to spot number, used to route SDK failures; when two spots share a
   * zone, the later spot wins.
   */
  public static HashMap<String,Integer> spots = new HashMap<String,Integer>();
  /**
   * Media id taken from the first Maio spot that is read; later spots with a different "MediaID"
   * are skipped entirely.
   */
  private static String mediaId;

  private static final String NAME = "Maio";
  private static final String REWARDED_VIDEO_CALLBACK_URL = "https://vr.mediation.example/video/reward/callback/maio_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";
  private static String[] allowedTypes = {
    "instl",
    "vrm"
  };
  private static int initStatus = 0;
  /**
   * Adapter that most recently called show. SDK events go to it and are dropped while it is null.
   */
  private static Maio lastInstance;
  /**
   * One SDK listener for all instances; it ignores initialization, availability-change and open
   * events.
   */
  private static MaioAdsListener listener = new MaioAdsListener() {
    
    @Override
    public void onInitialized() {}

    @Override
    public void onChangedCanShow(String zoneId, boolean available) {}

    @Override
    public void onOpenAd(String zoneId) {}

    @Override
    public void onStartedAd(String zoneId) {
      if (lastInstance != null) {
        lastInstance.onStart();
      }
    }

    @Override
    public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
      if (!skipped) {
        if (lastInstance != null) {
          lastInstance.onFinished(new AdstirVideoRewardResult());
          lastInstance.getRewardCallbackThread().start();
          lastInstance.onReward();
        }
      } else {
        // skipped
        if (lastInstance != null) {
          lastInstance.onFinished(new AdstirVideoRewardResult());
          lastInstance.onRewardCanceled();
        }
      }
    }

    @Override
    public void onClosedAd(String zoneId) {
      if (lastInstance != null) {
        lastInstance.onClose();
      }
    }

    @Override
    public void onClickedAd(String zoneId) {
      if (lastInstance != null) {
        lastInstance.onClicked();
      }
    }

    @Override
    public void onFailed(FailNotificationReason reason, String zoneId) {
      if (lastInstance != null) {
        // The failure is reported for the spot of the zone that raised it, if that zone is known.
        lastInstance.onFailed(spots.containsKey(zoneId) ? spots.get(zoneId) : lastInstance.spot_no);
      }
    }
  };

  public static int getInitStatus() {
    return initStatus;
  }

  public static void setInitExec() {
    initStatus = 1;
  }

  public static void setInitAlready() {
    initStatus = 2;
  }

  @Override
  protected String[] getAllowedTypes() {
    return allowedTypes;
  }

  @Override
  protected String getRewardedVideoCallbackUrl() {
    return REWARDED_VIDEO_CALLBACK_URL;
  }

  /**
   * Returns the zone id of the current spot.
   */
  @Override
  protected String getSdkKey() {
    return zoneIds.get(spot_no);
  }

  private int spot_no;
  private AdstirInterstitialDistResponse dist;

  /**
   * Fails at once when the manifest lacks maio's fullscreen activity. Otherwise hasFreeSpace runs
   * in the background, and the UI-thread result chooses between onFailed and load.
   */
  public void fetch(int spot_no) {
    this.spot_no = spot_no;
    if (! AndroidManifest.hasActivities(this.activity.getApplicationContext(),
        "jp.maio.sdk.android.AdFullscreenActivity")) {
      Log.e("There has no definition of the Maio's activity in AndroidManifest.xml. Please check the manual.");
      onFailed(spot_no);
      return;
    }

    final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        return hasFreeSpace();
      }
      @Override
      protected void onPostExecute(Boolean has_free_space) {
        super.onPostExecute(has_free_space);
        if (!has_free_space) {
          onFailed(Maio.this.spot_no);
          return;
        }
        load(activity);
      }
    };
    task.execute();
  }

  /**
   * No init status is checked here, so each call re-reads the configs and calls MaioAds.init
   * again. An exception while reading is only logged, and the SDK is still started, possibly with
   * a null mediaId.
   */
  public static void init(final Activity activity,
      ArrayList<AdstirInterstitialConfig> configs) {

    ArrayList<AdstirInterstitialConfig> available_configs = AdapterBase.getAvailableConfigs(configs, NAME, allowedTypes);
    if (available_configs.size() == 0) {
      Log.d("Skipping initialization of Maio");
      return;
    }
    try {
      synchronized (zoneIds) {
        for (AdstirInterstitialConfig config : configs) {
          if (!config.getClassName().equals("Maio")) {
            continue;
          }
          for (AdstirInterstitialSpot spot : config.getSpots()) {
            int spot_no = spot.getSpot();
            AdstirInterstitialParam param = spot.getParam();
            // Example: spots with MediaID A, A and B keep the first two; the third is ignored
            // because mediaId is already A.
            if (mediaId == null || mediaId.equals(param.getParameter("MediaID"))) {
              mediaId = param.getParameter("MediaID");
              zoneIds.put(spot_no, param.getParameter("ZoneID"));
              spots.put(param.getParameter("ZoneID"), spot_no);
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e(e);
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MaioAds.init(activity, mediaId, listener);
      }
    });
    Log.d("Initialization of Maio is successful");
    setInitExec();
  }

  /**
   * A spot without a zone fails at once. Otherwise a background thread checks canShow once a
   * second, up to 15 times. It reports onLoad or, after about 15 s, onFailed, each on the UI
   * thread.
   */
  private void load(final Activity activity) {
    final String zoneId = zoneIds.get(this.spot_no);
    if (zoneId == null) {
      onFailed(spot_no);
      return;
    }

    // ループで表示可能かチェック
    new Thread(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < 15; ++i) {
          if (MaioAds.canShow(zoneId)) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                onLoad(spot_no);
              }
            });
            return;
          }
          // An interruption only prints the trace, and polling continues.
          try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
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

  /**
   * Requires a known zone that can show now. lastInstance is set before the listener is
   * re-registered and show is called, so the ad's events reach this adapter.
   */
  public boolean show(int spot_no) {
    final String zoneId = zoneIds.get(spot_no);
    if ((zoneId != null) && MaioAds.canShow(zoneId)) {
      lastInstance = this;
      MaioAds.setMaioAdsListener(listener);
      MaioAds.show(zoneId);
      return true;
    }
    onStartFailed(spot_no);
    return false;
  }

  public void pause()	{}

  public void resume(Activity activity){}

  public void destroy() {}

}
