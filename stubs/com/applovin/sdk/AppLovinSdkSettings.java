// Stand-in for the AppLovin SDK (an outside ad service): only what the AppLovin adapter calls.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    /**
     * Empty here, unlike the SDK, where it turns on verbose logging.
     */
    public void setVerboseLogging(boolean verboseLogging) {
    }
}
