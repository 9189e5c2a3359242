// Stand-in for the maker's ADX SDK, which no registry serves: only what the project calls.
package com.lannevel.adx.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A draw video ad of the given size. render() succeeds with its view at once; startVideo()
 * marks the video as playing. load() serves the ads that the host's part handed it for a code
 * id, each once, else it answers no fill.
 */
public class LiquidDrawVideoAd {
    private static final Map<String, List<LiquidDrawVideoAd>> FILLS = new HashMap<>();
    private final String id, title;
    private final double duration;
    private final float width, height;
    private final View view;
    public InteractionListener listener;
    public boolean videoStarted, destroyed;

    /**
     * duration is in seconds.
     */
    public LiquidDrawVideoAd(Context context, String id, String title, double duration, float width, float height) {
        this.view = new FrameLayout(context);
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public static void fill(String codeId, LiquidDrawVideoAd ad) {
        FILLS.computeIfAbsent(codeId, k -> new ArrayList<>()).add(ad);
    }

    public static void load(String codeId, LoadListener listener) {
        List<LiquidDrawVideoAd> ads = FILLS.remove(codeId);
        if (ads == null) {
            listener.onError(204, "no fill");
        } else {
            listener.onLoad(ads);
        }
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        listener.onRenderSuccess(view, width, height);
    }

    public View getView() {
        return view;
    }

    public void startVideo() {
        videoStarted = true;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    public interface LoadListener {
        void onError(int code, String message);

        void onLoad(List<LiquidDrawVideoAd> ads);
    }
}
