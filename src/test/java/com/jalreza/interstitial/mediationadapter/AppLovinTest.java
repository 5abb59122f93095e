/*
 * Exercises the AppLovin adapter with the com.applovin classes and Viewer's switches. It covers
 * init's reading of spot parameters and its status codes, interstitial and rewarded fetch and
 * show, the reward callback request, and config filtering. AppLovin's static zoneIds and
 * placements maps persist between tests, so clearSpots empties them before each one.
 */
package com.jalreza.interstitial.mediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.jalreza.interstitial.AdstirInterstitialConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Viewer;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest extends AdapterTestBase {

    @Before
    public void clearSpots() {
        // init only adds to these maps, so without clearing, an earlier test's spots would change
        // the status a later init reports.
        AppLovin.zoneIds.clear();
        AppLovin.placements.clear();
    }

    private void init(String type) {
        AppLovin.init(activity, configs("AppLovin", type, spot(1, "sdkKey", "key", "zoneId", "zone1")));
    }

    @Test
    public void initReadsZoneIdOrPlacementAndRejectsMixOrNeither() {
        // Two interstitial spots with one SDK key: both zones are expected to be mapped, the key
        // stored and the status to be 1.
        AppLovin.init(activity, configs("AppLovin", "instl", spot(1, "sdkKey", "key", "zoneId", "zone1"),
                spot(2, "sdkKey", "key", "zoneId", "zone2")));
        assertEquals("zone2", AppLovin.zoneIds.get(2));
        assertEquals("key", AppLovin.sdkKey);
        assertEquals(1, AppLovin.getInitStatus());

        clearSpots();
        // For a rewarded spot, a placement is accepted in place of a zoneId.
        AppLovin.init(activity, configs("AppLovin", "vrm", spot(3, "sdkKey", "key", "placement", "home")));
        assertEquals("home", AppLovin.placements.get(3));
        assertEquals(1, AppLovin.getInitStatus());

        // placements still holds spot 3 from the previous call, so adding a zoneId spot creates
        // the mix that is expected to give status 99.
        AppLovin.init(activity, configs("AppLovin", "instl", spot(1, "sdkKey", "key", "zoneId", "zone1")));
        assertEquals(99, AppLovin.getInitStatus());

        clearSpots();
        // A spot with neither zoneId nor placement is also expected to give status 99.
        AppLovin.init(activity, configs("AppLovin", "instl", spot(1, "sdkKey", "key")));
        assertEquals(99, AppLovin.getInitStatus());
    }

    @Test
    public void interstitialFetchLoadsOrFails() throws Exception {
        init("instl");
        // Empties the ready-ad list of the SDK instance for "key" so the first fetch starts with
        // no ad ready.
        AppLovinSdk.getInstance("key", null, activity).getAdService().readyAds.clear();
        adapter(new AppLovin(), "instl", null).fetch(1);
        waitFor("onLoad 1");
        // Waits a little more and idles again, so a late duplicate onLoad would show up in the
        // exact comparison below.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoad 1"), events);
        events.clear();
        adapter(new AppLovin(), "instl", null).fetch(1);
        waitFor("onLoad 1");

        // Spot 9 was never configured, and its onFailed is expected at once, without waiting.
        adapter(new AppLovin(), "instl", null).fetch(9);
        assertTrue(events.contains("onFailed 9"));

        // With the package declaring no activities, a fetch for a configured spot is expected to
        // fail at once.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).activities = new ActivityInfo[0];
        adapter(new AppLovin(), "instl", null).fetch(1);
        assertTrue(events.contains("onFailed 1"));
    }

    @Test
    public void interstitialShowClosesAndRequestsTheNextAd() throws Exception {
        init("instl");
        AppLovin adapter = adapter(new AppLovin(), "instl", null);
        adapter.fetch(1);
        waitFor("onLoad 1");
        events.clear();
        assertTrue(adapter.show(1));
        // Everything runs within show: start, close, then onLoad for the ad requested after
        // closing.
        assertEquals(Arrays.asList("onStart", "onClose", "onLoad 1"), events);

        events.clear();
        // The viewer taps but never closes, so the ad stays open until destroy is expected to
        // close it.
        Viewer.closesAd = false;
        Viewer.tapsAd = true;
        adapter.show(1);
        assertEquals(Arrays.asList("onStart", "onClicked"), events);
        adapter.destroy();
        assertTrue(events.contains("onClose"));
    }

    @Test
    public void rewardedFetchNeedsADistResponse() throws Exception {
        init("vrm");
        adapter(new AppLovin(), "vrm", DIST).fetch(1);
        waitFor("onLoad 1");
        events.clear();
        // A rewarded fetch with no distribution response is expected to fail.
        adapter(new AppLovin(), "vrm", null).fetch(1);
        waitFor("onFailed 1");
    }

    @Test
    public void rewardedShowRewardsAWatchedAdOnly() throws Exception {
        init("vrm");
        AppLovin adapter = adapter(new AppLovin(), "vrm", DIST);
        adapter.fetch(1);
        waitFor("onLoad 1");
        events.clear();
        assertTrue(adapter.show(1));
        // A fully watched video is expected to report a result, a reward, the close and the next
        // load. The callback request follows on its own thread.
        assertEquals(Arrays.asList("onStart", "onFinished true", "onReward", "onClose", "onLoad 1"), events);
        waitUntil(() -> !server.getRequests().isEmpty());
        // The server records path and query, so the query proves both the values and their
        // encoding.
        assertEquals("/video/reward/callback/applovin_sdk" + CALLBACK_QUERY, server.getRequests().get(0));

        events.clear();
        // An ad not watched to the end still finishes with a result, but gives onRewardCanceled
        // instead of onReward.
        Viewer.watchesToEnd = false;
        adapter.show(1);
        assertEquals(Arrays.asList("onStart", "onFinished true", "onRewardCanceled", "onClose", "onLoad 1"), events);

        // A fresh adapter that never fetched is expected to refuse show and report onStartFailed
        // for its spot.
        assertFalse(adapter(new AppLovin(), "vrm", DIST).show(1));
        assertTrue(events.contains("onStartFailed 1"));
    }

    @Test
    public void availableConfigsMatchClassNameAndType() {
        // These configs have no spots; only class name and type matter to the filter.
        ArrayList<AdstirInterstitialConfig> configs = configs("AppLovin", "instl");
        configs.addAll(configs("AppLovin", "banner"));
        configs.addAll(configs("Maio", "vrm"));
        assertEquals(Arrays.asList(configs.get(0)), AdapterBase.getAvailableConfigs(configs, "AppLovin", new String[] {"instl", "vrm"}));
        assertTrue(AdapterBase.getAvailableConfigs(configs, "AppLovin", new String[0]).isEmpty());
    }
}
