/*
 * Walks a slot's waterfall one entry at a time. loadDrawAd asks the network named by the entry's
 * source, and only that network's failure callback, through noFill, moves on to the next index, so
 * no two entries load at once. The first ad that fills is wrapped in DrawVideoAdImpl and stored in
 * drawAds under the slot, replacing any earlier one. Running off the end removes the slot's entry.
 * preloadDrawAdWf is the only way in, and it skips the walk while the held ad is still valid.
 */
package com.lannevel.union.sdk.manager;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads each slot's next draw ad ahead of time and holds it for the slot.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    /**
     * The preloaded draw ad of each slot, held until a newer one replaces it.
     */
    final Map<UnionAdSlot, DrawVideoAdImpl> drawAds = new HashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing while the slot holds a valid ad. Else walks the slot's waterfall in order and
     * holds the first ad that fills.
     */
    public void preloadDrawAdWf(UnionAdSlot adSlot) {
        // An expired ad stays in the map while the reload runs; it is replaced on a fill, or
        // removed when the waterfall runs out.
        DrawVideoAdImpl held = drawAds.get(adSlot);
        if (held != null && held.isValid()) {
            return;
        }
        loadDrawAd(adSlot, 0);
    }

    private void loadDrawAd(final UnionAdSlot adSlot, final int index) {
        List<AdInfo> waterfall = adSlot.getWaterfall();
        // Reached after the last entry failed, or at once for an empty waterfall. The expired ad
        // is removed so the slot does not keep holding it.
        if (index >= waterfall.size()) {
            drawAds.remove(adSlot);
            BLogger.d("UAD_LOG", "preloadDrawAdWf: no draw ad filled");
            return;
        }
        final AdInfo entry = waterfall.get(index);
        // A fresh AdInfo for each load keeps the title and duration written by the callbacks off
        // the shared waterfall entry.
        final AdInfo adInfo = new AdInfo();
        adInfo.source = entry.source;
        adInfo.id = entry.id;
        adInfo.cpm = entry.cpm;
        adInfo.wfSort = entry.wfSort;
        adInfo.proType = entry.proType;
        adInfo.reportId = entry.reportId;
        adInfo.validTime = entry.validTime;
        if ("tt".equalsIgnoreCase(entry.source)) {
            TTAdNative.loadDrawFeedAd(entry.id, new TTAdNative.DrawFeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    noFill(adSlot, index, code, message);
                }

                @Override
                public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                    adInfo.title = ads.get(0).getTitle();
                    // The network gives seconds and AdInfo keeps milliseconds, so 15.2 s becomes
                    // 15200.
                    adInfo.videoDuration = ads.get(0).getVideoDuration() * 1000;
                    // Only the first ad of the returned list is kept; the others are dropped.
                    drawAds.put(adSlot, new DrawVideoAdImpl(ads.get(0), adInfo, adSlot));
                }
            });
        } else if ("ks".equalsIgnoreCase(entry.source)) {
            KsLoadManager.loadDrawAd(entry.id, new KsLoadManager.DrawAdListener() {
                @Override
                public void onError(int code, String message) {
                    noFill(adSlot, index, code, message);
                }

                @Override
                public void onDrawAdLoad(List<KsDrawAd> ads) {
                    drawAds.put(adSlot, new DrawVideoAdImpl(ads.get(0), adInfo, adSlot.getScene(), adSlot));
                }
            });
        } else if ("gdt".equalsIgnoreCase(entry.source)) {
            new NativeUnifiedAD(entry.id, new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError error) {
                    noFill(adSlot, index, error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> ads) {
                    adInfo.title = ads.get(0).getTitle();
                    drawAds.put(adSlot, new DrawVideoAdImpl(ads.get(0), adInfo, adSlot.getScene(), adSlot));
                }
            }).loadData(1);
        } else if ("adx".equalsIgnoreCase(entry.source)) {
            LiquidDrawVideoAd.load(entry.id, new LiquidDrawVideoAd.LoadListener() {
                @Override
                public void onError(int code, String message) {
                    noFill(adSlot, index, code, message);
                }

                @Override
                public void onLoad(List<LiquidDrawVideoAd> ads) {
                    drawAds.put(adSlot, new DrawVideoAdImpl(ads.get(0), adInfo, adSlot));
                }
            });
        } else {
            // An unknown source is skipped at once, with no callback to wait for.
            loadDrawAd(adSlot, index + 1);
        }
    }

    private void noFill(UnionAdSlot adSlot, int index, int code, String message) {
        // The failing index is logged before the next one is tried. For example, a ks error on
        // entry 0 logs entry 0 and then loads entry 1.
        BLogger.d("UAD_LOG", "preloadDrawAdWf: entry " + index + " no fill, " + code + ":" + message);
        loadDrawAd(adSlot, index + 1);
    }
}
