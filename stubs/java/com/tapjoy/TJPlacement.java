/* Stand-in for the ad SDK (ad services are not rebuilt): no ad is ever available. */
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    /** No ad network here: every request fails. */
    public void requestContent() {
        if (listener != null)
            listener.onRequestFailure(this, new TJError());
    }

    public void showContent() {
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }
}
