/*
 * The eight values that fill a reward callback URL, in constructor order. spid and nid are written
 * as numbers, the six strings are URL-encoded, and a null string makes the callback fail.
 */
package com.jalreza.interstitial;

/**
 * The distribution answer for a rewarded spot: the values that the reward callback URL carries.
 */
public class AdstirInterstitialDistResponse {

    public final int spid;
    public final int nid;
    public final String user;
    public final String ifa;
    public final String rewardId;
    public final String rewardCurrency;
    public final String rewardAmount;
    public final String validation;

    public AdstirInterstitialDistResponse(int spid, int nid, String user, String ifa,
            String rewardId, String rewardCurrency, String rewardAmount, String validation) {
        this.spid = spid;
        this.nid = nid;
        this.user = user;
        this.ifa = ifa;
        this.rewardId = rewardId;
        this.rewardCurrency = rewardCurrency;
        this.rewardAmount = rewardAmount;
        this.validation = validation;
    }
}
