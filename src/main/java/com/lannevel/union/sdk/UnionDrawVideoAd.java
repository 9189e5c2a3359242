/*
 * Defines what the app may do with one draw-video ad, whatever network served it: attach the three
 * listener types, take the view, read the values backed by AdInfo, and end the ad's life with
 * resume, release and destroy. The nested listeners carry the ad's callbacks back to the app;
 * DrawVideoAdImplTest checks the order in which they arrive.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.draw.AdInfo;

/**
 * A draw-video ad as the app receives it: set its listeners, put its view into the feed and call
 * render().
 */
public interface UnionDrawVideoAd {

    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener listener);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void render();

    View getDrawView();

    String source();

    void setAdInfo(AdInfo adInfo);

    AdInfo getAdInfo();

    void resume();

    void release();

    void destroy();

    String getId();

    String getTitle();

    /**
     * DrawVideoAdImplTest expects seconds here: 15.0 for an AdInfo holding 15000 ms.
     */
    double getVideoDuration();

    String getCacheTime();

    int getProType();

    String getCpm();

    String getWfSort();

    boolean isValid();

    interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClick(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        void onProgressUpdate(long current, long duration);
    }

    interface CustomItemClickListener {
        void onTitleClick(int type);

        void onCancel();

        void onDownload();
    }
}
