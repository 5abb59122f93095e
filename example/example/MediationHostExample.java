/*
 * Runs the mediation host end to end. One config list holds an AppLovin interstitial spot, an
 * AppLovin rewarded spot and a Maio rewarded spot, and it goes to both adapters' static init. Each
 * spot then gets its own adapter instance, set up with the shared activity and distribution
 * response. present fetches a spot, waits until the listener has put it into loaded, then shows
 * and destroys it, one spot at a time. The reward callback origin must be set before any show, and
 * the run ends by polling until the callback server holds two requests or 20 s pass.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialDistResponse;
import com.jalreza.interstitial.AdstirInterstitialParam;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.interstitial.mediationadapter.AdapterBase;
import com.jalreza.interstitial.mediationadapter.AdapterListener;
import com.jalreza.interstitial.mediationadapter.AppLovin;
import com.jalreza.interstitial.mediationadapter.Maio;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import standin.RewardCallbackServer;

/**
 * Does the mediation host's part under Robolectric: inits both adapters, fetches and shows an
 * AppLovin interstitial, an AppLovin rewarded video and a Maio rewarded video, and prints every
 * event and what the reward callback stand-in server received. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationHostExample {
    /**
     * Robolectric's setup drives the activity through create, start and resume, so the adapters
     * get a live activity as their host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * All three adapters share this response. When a reward callback is sent, its values fill the
     * query, so spid 101 appears as spid=101.
     */
    private final AdstirInterstitialDistResponse dist = new AdstirInterstitialDistResponse(
            101, 5, "user-1", "ifa-1", "reward-1", "coin", "10", "signature");
    /**
     * Filled only by the listener's onLoad and never cleared, so the spot numbers 1, 2 and 3 must
     * stay distinct for present's wait to mean the right ad.
     */
    private final Set<Integer> loaded = new HashSet<Integer>();

    @Test
    public void run() throws Exception {
        RewardCallbackServer server = new RewardCallbackServer();
        // A JVM-wide property that the callback thread reads when it runs, so redirecting to the
        // local server only works if this is set before the first show.
        System.setProperty(AdapterBase.REWARD_CALLBACK_ORIGIN, server.getOrigin());
        // Each config carries one spot, and the parameter names differ per class: AppLovin reads
        // sdkKey and zoneId, Maio reads MediaID and ZoneID.
        ArrayList<AdstirInterstitialConfig> configs = new ArrayList<AdstirInterstitialConfig>(Arrays.asList(
                config("AppLovin", "instl", 1, "sdkKey", "example-key", "zoneId", "interstitial-zone"),
                config("AppLovin", "vrm", 2, "sdkKey", "example-key", "zoneId", "rewarded-zone"),
                config("Maio", "vrm", 3, "MediaID", "example-media", "ZoneID", "maio-zone")));
        // Both init calls get the whole list rather than a list filtered per adapter.
        AppLovin.init(activity, configs);
        Maio.init(activity, configs);

        AppLovin interstitial = host(new AppLovin(), "instl", 1);
        // The method references turn fetch into an IntConsumer, show into an IntPredicate whose
        // boolean result is dropped, and destroy into a Runnable.
        present(1, interstitial::fetch, interstitial::show, interstitial::destroy);
        AppLovin rewarded = host(new AppLovin(), "vrm", 2);
        present(2, rewarded::fetch, rewarded::show, rewarded::destroy);
        Maio maio = host(new Maio(), "vrm", 3);
        present(3, maio::fetch, maio::show, maio::destroy);

        // Callbacks go out on background threads, hence the polling. After 20 s the wait gives up
        // silently, so fewer requests simply print a shorter list.
        idleUntil(() -> server.getRequests().size() >= 2);
        System.out.println("Reward callback server received: " + server.getRequests());
        server.stop();
    }

    /**
     * Reads namesAndValues as name, value pairs. For example "sdkKey", "example-key" gives
     * {sdkKey=example-key}. A repeated name keeps its last value, and an odd count throws on the
     * unpaired last name.
     */
    private static AdstirInterstitialConfig config(String className, String type, int spot, String... namesAndValues) {
        Map<String,String> parameters = new HashMap<String,String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return new AdstirInterstitialConfig(className, type,
                Arrays.asList(new AdstirInterstitialSpot(spot, new AdstirInterstitialParam(parameters))));
    }

    /**
     * Captures spot, type and adapter for the messages. Inside onLoad the listener's own spot
     * parameter shadows this one, so loaded records the spot the adapter reports.
     */
    private <T extends AdapterBase> T host(T adapter, String type, final int spot) {
        adapter.setUp(activity, type, dist, new AdapterListener() {
            public void onLoad(int spot) { loaded.add(spot); print("onLoad"); }
            public void onFailed(int spot) { print("onFailed"); }
            public void onStartFailed(int spot) { print("onStartFailed"); }
            public void onStart() { print("onStart"); }
            public void onClose() { print("onClose"); }
            public void onClicked() { print("onClicked"); }
            public void onFinished(AdstirVideoRewardResult result) { print("onFinished"); }
            public void onReward() { print("onReward"); }
            public void onRewardCanceled() { print("onRewardCanceled"); }

            private void print(String event) {
                // For example "spot 1 (AppLovin instl): onLoad". print sees the host's spot, since
                // onLoad's parameter is not in its scope.
                System.out.println("spot " + spot + " (" + adapter.getClass().getSimpleName() + " " + type + "): " + event);
            }
        });
        return adapter;
    }

    /**
     * The order is fixed: fetch, wait for onLoad, show, then destroy. If no load arrives within 20
     * s, show is still called.
     */
    private void present(int spot, IntConsumer fetch, IntPredicate show, Runnable destroy) throws InterruptedException {
        fetch.accept(spot);
        // Idling matters because fetch results may be posted to the main looper rather than
        // delivered at once.
        idleUntil(() -> loaded.contains(spot));
        show.test(spot);
        destroy.run();
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
