// Stand-in: the simulated viewer that the ad SDK stand-ins read. Only a test's or the example's
// own call changes it.
package standin;

public class Viewer {
    public static boolean watchesToEnd = true;
    public static boolean tapsAd = false;
    public static boolean closesAd = true;

    public static void reset() {
        watchesToEnd = true;
        tapsAd = false;
        closesAd = true;
    }
}
