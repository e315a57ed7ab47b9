package com.fyber.ads;

/** Stand-in for the Fyber SDK's ad formats. */
public enum AdFormat {
    OFFER_WALL, REWARDED_VIDEO
}
