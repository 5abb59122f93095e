/*
 * Gives each adapter test a fresh host. Before every test it resets Viewer, builds a resumed
 * activity, starts a reward callback server and points REWARD_CALLBACK_ORIGIN at it; afterwards it
 * stops the server. Tests build configs with spot and configs and set adapters up through adapter,
 * so every listener event lands as a string in events. waitFor and waitUntil then wait for events
 * that arrive asynchronously and fail the test on timeout.
 */
package com.jalreza.interstitial.mediationadapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialDistResponse;
import com.jalreza.interstitial.AdstirInterstitialParam;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.RewardCallbackServer;
import standin.Viewer;

/**
 * Does the mediation host's part: an activity, configs, adapters handed a listener that records
 * each event, and the reward callback stand-in server.
 */
abstract class AdapterTestBase {
    /**
     * The space in the user value and the ampersand in the validation value make the expected
     * query check the encoding.
     */
    static final AdstirInterstitialDistResponse DIST = new AdstirInterstitialDistResponse(
            7, 3, "user 1", "ifa-1", "rw1", "coin", "10", "sig&1");
    /**
     * Matches DIST encoded: "user 1" becomes user+1 and "sig&1" becomes sig%261, in the argument
     * order of the reward callback.
     */
    static final String CALLBACK_QUERY = "?spid=7&nid=3&user=user+1&ifa=ifa-1&rwd_id=rw1&rwd_currency=coin&rwd_amount=10&validation=sig%261";

    /**
     * A copy-on-write list, so events added on other threads can be read while the test checks or
     * prints them.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    Activity activity;
    RewardCallbackServer server;

    @Before
    public void setUpHost() throws Exception {
        // Viewer's switches are static and tests change them, so they go back to their starting
        // values before each test.
        Viewer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new RewardCallbackServer();
        // Set before any adapter runs so every reward callback reaches this test's server.
        System.setProperty(AdapterBase.REWARD_CALLBACK_ORIGIN, server.getOrigin());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads namesAndValues as name, value pairs. A repeated name keeps its last value, and an odd
     * count throws on the unpaired name.
     */
    static AdstirInterstitialSpot spot(int spot, String... namesAndValues) {
        Map<String,String> parameters = new HashMap<String,String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return new AdstirInterstitialSpot(spot, new AdstirInterstitialParam(parameters));
    }

    /**
     * Wraps all the given spots in a single config. With no spots the config has an empty list.
     */
    static ArrayList<AdstirInterstitialConfig> configs(String className, String type, AdstirInterstitialSpot... spots) {
        return new ArrayList<AdstirInterstitialConfig>(Arrays.asList(
                new AdstirInterstitialConfig(className, type, Arrays.asList(spots))));
    }

    <T extends AdapterBase> T adapter(T adapter, String type, AdstirInterstitialDistResponse dist) {
        adapter.setUp(activity, type, dist, new AdapterListener() {
            public void onLoad(int spot) { events.add("onLoad " + spot); }
            public void onFailed(int spot) { events.add("onFailed " + spot); }
            public void onStartFailed(int spot) { events.add("onStartFailed " + spot); }
            public void onStart() { events.add("onStart"); }
            public void onClose() { events.add("onClose"); }
            public void onClicked() { events.add("onClicked"); }
            // Records whether a result object was passed. The tests expect "onFinished true".
            public void onFinished(AdstirVideoRewardResult result) { events.add("onFinished " + (result != null)); }
            public void onReward() { events.add("onReward"); }
            public void onRewardCanceled() { events.add("onRewardCanceled"); }
        });
        return adapter;
    }

    /** Idles the main looper until the condition holds, for 5 s at most. */
    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, idling the main looper so posted callbacks run, for at most 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop. On failure the message lists the events seen so far.
        assertTrue(String.valueOf(events), condition.getAsBoolean());
    }

    /**
     * Needs an exact string match, such as "onLoad 1" or "onFailed 9".
     */
    void waitFor(String event) throws InterruptedException {
        waitUntil(() -> events.contains(event));
    }
}
