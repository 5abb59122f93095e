/*
 * Exercises the Maio adapter with MaioAds and Viewer's switches. init is expected to map only
 * spots of the first MediaID, fetch to succeed only for a mapped spot, and show to run a rewarded
 * video synchronously, with a reward callback for a fully watched one. Maio's static maps persist
 * between tests, so init clears them first.
 */
package com.jalreza.interstitial.mediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.maio.sdk.android.MaioAds;
import standin.Viewer;

@RunWith(RobolectricTestRunner.class)
public class MaioTest extends AdapterTestBase {

    @Before
    public void init() {
        Maio.zoneIds.clear();
        Maio.spots.clear();
        // The two spots carry different MediaIDs; spot 2's is expected to be left unmapped.
        Maio.init(activity, configs("Maio", "vrm", spot(1, "MediaID", "media1", "ZoneID", "zone1"),
                spot(2, "MediaID", "media2", "ZoneID", "zone2")));
    }

    @Test
    public void initMapsSpotsOfTheFirstMediaId() {
        assertEquals("zone1", Maio.zoneIds.get(1));
        // spots maps a zone back to its spot number, the reverse of zoneIds.
        assertEquals(Integer.valueOf(1), Maio.spots.get("zone1"));
        assertNull(Maio.zoneIds.get(2));
        assertTrue(MaioAds.canShow("zone1"));
        assertEquals(1, Maio.getInitStatus());
    }

    @Test
    public void fetchLoadsOrFailsWithoutAZone() throws Exception {
        adapter(new Maio(), "vrm", DIST).fetch(1);
        waitFor("onLoad 1");
        adapter(new Maio(), "vrm", DIST).fetch(5);
        waitFor("onFailed 5");
    }

    @Test
    public void showRewardsAWatchedAdOnly() throws Exception {
        // No fetch happens first; after init the zone can already show.
        Maio adapter = adapter(new Maio(), "vrm", DIST);
        Viewer.tapsAd = true;
        assertTrue(adapter.show(1));
        assertEquals(Arrays.asList("onStart", "onClicked", "onFinished true", "onReward", "onClose"), events);
        waitUntil(() -> !server.getRequests().isEmpty());
        assertEquals("/video/reward/callback/maio_sdk" + CALLBACK_QUERY, server.getRequests().get(0));

        events.clear();
        // Resetting turns tapsAd off again, so the second run expects no onClicked.
        Viewer.reset();
        Viewer.watchesToEnd = false;
        adapter.show(1);
        assertEquals(Arrays.asList("onStart", "onFinished true", "onRewardCanceled", "onClose"), events);

        // Spot 5 has no zone, so show is expected to return false and report onStartFailed.
        assertFalse(adapter.show(5));
        assertTrue(events.contains("onStartFailed 5"));
    }
}
