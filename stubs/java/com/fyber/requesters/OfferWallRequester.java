package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/**
 * Stand-in for the Fyber SDK's offer wall requester. There is no ad network here: a request answers
 * at once with the intent of the placeholder ad screen (AdScreen) for its format.
 */
public class OfferWallRequester {
    final RequestCallback callback;
    AdFormat format = AdFormat.OFFER_WALL;

    OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdAvailable(new Intent(context, AdScreen.class).putExtra(AdScreen.FORMAT, format.name()));
            }
        });
    }
}
