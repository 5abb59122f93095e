// Stand-in for the maio SDK (an outside ad service): only what the Maio adapter calls.
package jp.maio.sdk.android;

import android.app.Activity;

import standin.Viewer;

/**
 * After init with a media id its zones can show. show plays an ad through the listener last set,
 * as the simulated viewer in standin.Viewer acts.
 */
public class MaioAds {
    private static final int DURATION = 30;
    private static String mediaId;
    private static MaioAdsListener listener;

    /**
     * Stores only the id and listener and never calls onInitialized, unlike maio.
     */
    public static void init(Activity activity, String mediaId, MaioAdsListener listener) {
        MaioAds.mediaId = mediaId;
        MaioAds.listener = listener;
    }

    public static boolean canShow(String zoneId) {
        return mediaId != null && zoneId != null;
    }

    public static void setMaioAdsListener(MaioAdsListener listener) {
        MaioAds.listener = listener;
    }

    public static void show(String zoneId) {
        listener.onOpenAd(zoneId);
        listener.onStartedAd(zoneId);
        if (Viewer.tapsAd) {
            listener.onClickedAd(zoneId);
        }
        listener.onFinishedAd(Viewer.watchesToEnd ? DURATION : DURATION / 3, !Viewer.watchesToEnd, DURATION, zoneId);
        if (Viewer.closesAd) {
            listener.onClosedAd(zoneId);
        }
    }
}
