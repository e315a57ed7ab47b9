package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tapjoy SDK's placement (an offer wall or a video by placement name). There is no
 * ad network here: each request succeeds at once with one plain placeholder, and showing it opens a
 * dialog named after the placement; closing that dialog ends the content.
 */
public class TJPlacement {
    final Context context;
    final String name;
    final TJPlacementListener listener;
    boolean ready;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.context = context;
        this.name = placementName;
        this.listener = listener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return ready;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        ready = false;
        new AlertDialog.Builder(context).setTitle("Tapjoy: " + name).setMessage("(ad stand-in)")
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onContentDismiss(TJPlacement.this);
                    }
                }).setPositiveButton(android.R.string.ok, null).show();
        listener.onContentShow(this);
    }
}
