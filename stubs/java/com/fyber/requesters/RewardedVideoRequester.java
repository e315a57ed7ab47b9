package com.fyber.requesters;

import com.fyber.ads.AdFormat;

/** Stand-in for the Fyber SDK's rewarded video requester; it works as the offer wall's does. */
public class RewardedVideoRequester extends OfferWallRequester {
    RewardedVideoRequester(RequestCallback callback) {
        super(callback);
        format = AdFormat.REWARDED_VIDEO;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }
}
