/* Stand-in for the ad SDK (ad services are not rebuilt): no ad is ever available. */
package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;

public class OfferWallRequester {
    final RequestCallback callback;

    OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /** No ad network here: nothing is available. */
    public void request(Context context) {
        callback.onAdNotAvailable(AdFormat.OFFER_WALL);
    }
}
