// Stand-in for the TT ad SDK, which no registry serves: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A draw feed ad with the content the host's part gives it. A tap on a registered view is a
 * creative click; the show, video and download callbacks are fired by the host's part through
 * the listeners kept here, as the network would.
 */
public class TTDrawFeedAd implements TTFeedAd {
    private final View adView;
    private final String title, description, buttonText, iconUrl, coverUrl;
    private final int interactionType;
    private final double videoDuration;
    public AdInteractionListener interactionListener;
    public VideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;
    public boolean destroyed;

    /**
     * interactionType 4 is an app download ad; videoDuration is in seconds.
     */
    public TTDrawFeedAd(Context context, String title, String description, String buttonText, String iconUrl,
                        String coverUrl, int interactionType, double videoDuration) {
        this.adView = new FrameLayout(context);
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
        this.interactionType = interactionType;
        this.videoDuration = videoDuration;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public View getAdView() {
        return adView;
    }

    public TTImage getIcon() {
        return iconUrl == null ? null : new TTImage(iconUrl);
    }

    public TTImage getVideoCoverImage() {
        return coverUrl == null ? null : new TTImage(coverUrl);
    }

    /**
     * A fixed grey 28 by 16 bitmap here; the TT SDK returns the ad's own logo.
     */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(28, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    /**
     * Click views also report onAdCreativeClick here, whereas in the TT SDK they report
     * onAdClicked.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        interactionListener = listener;
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View view : views) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * Only sets a flag, where the TT SDK releases the ad.
     */
    public void destroy() {
        destroyed = true;
    }
}
