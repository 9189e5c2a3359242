// Stand-in for the GDT ad SDK, which no registry serves: only what the project calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad with the content the host's part gives it. A tap on a bound view is a click; the
 * exposure, status and video callbacks are fired by the host's part through the listeners kept
 * here, as the network would, after it sets appStatus and progress.
 */
public class NativeUnifiedADData {
    private final String title, iconUrl, appName;
    private final boolean appAd;
    private final int adPatternType;
    public int appStatus, progress;
    public NativeADEventListener eventListener;
    public NativeADMediaListener mediaListener;
    public VideoOption videoOption;
    public boolean resumed, destroyed;

    /**
     * adPatternType 2 is a video ad; appName null means the ad has no compliance info.
     */
    public NativeUnifiedADData(String title, String iconUrl, boolean appAd, int adPatternType, String appName) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.appAd = appAd;
        this.adPatternType = adPatternType;
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public AppMiitInfo getAppMiitInfo() {
        return appName == null ? null : new AppMiitInfo(appName);
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> creativeViews) {
        // Only wires taps; context, container and logoParams are ignored, whereas the real SDK
        // adds its ad logo to the container.
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View view : views) {
            view.setOnClickListener(v -> eventListener.onADClicked());
        }
    }

    public void bindMediaView(ViewGroup mediaView, VideoOption option, NativeADMediaListener listener) {
        // mediaView is ignored here, whereas the real SDK plays the ad video inside it.
        videoOption = option;
        mediaListener = listener;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void resume() {
        resumed = true;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * The app's compliance information.
     */
    public static class AppMiitInfo {
        private final String appName;

        AppMiitInfo(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }
}
