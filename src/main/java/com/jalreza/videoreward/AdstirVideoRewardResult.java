package com.jalreza.videoreward;

/**
 * What a rewarded video reports when it finishes.
 */
public class AdstirVideoRewardResult {
}
