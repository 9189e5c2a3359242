// Stand-in for the TT ad SDK, which no registry serves: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An express ad of the given size. render() succeeds with its view at once; a tap on the view
 * is a click; the other callbacks are fired by the host's part through the listeners kept here.
 */
public class TTNativeExpressAd {
    private final View view;
    private final int interactionType;
    private final float width, height;
    public ExpressAdInteractionListener interactionListener;
    public ExpressVideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;
    public boolean destroyed;

    public TTNativeExpressAd(Context context, int interactionType, float width, float height) {
        this.view = new FrameLayout(context);
        this.interactionType = interactionType;
        this.width = width;
        this.height = height;
        view.setOnClickListener(v -> interactionListener.onAdClicked(v, interactionType));
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * Reports success at once with the constructor's size, where the TT SDK renders asynchronously
     * and may report onRenderFail.
     */
    public void render() {
        interactionListener.onRenderSuccess(view, width, height);
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * Only sets a flag, where the TT SDK releases the ad.
     */
    public void destroy() {
        destroyed = true;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        void onClickRetry();

        void onProgressUpdate(long current, long duration);
    }
}
