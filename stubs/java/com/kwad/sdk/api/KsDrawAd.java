// Stand-in for the KS ad SDK, which no registry serves: only what the project calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A draw ad that draws its own view. A tap on the view is a click; the show and video callbacks
 * are fired by the host's part through the listener kept here.
 */
public class KsDrawAd {
    private View drawView;
    public AdInteractionListener listener;

    public View getDrawView(Context context) {
        if (drawView == null) {
            // An empty FrameLayout, unlike the real SDK's view, which holds and plays the ad
            // video.
            drawView = new FrameLayout(context);
            drawView.setOnClickListener(v -> listener.onAdClicked());
        }
        return drawView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }
}
