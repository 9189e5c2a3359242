/*
 * Checks how AdManager preloads a slot's next draw ad by walking the slot's waterfall of AdInfo
 * entries, reading the result from AdManager's drawAds map keyed by slot. Each test fills the
 * network stubs by code id before loading, and the asserts run right after the triggering call, so
 * they rely on the load finishing inside it. entry gives every waterfall entry cpm 8.8 and wfSort
 * 1, so the tests can see those values carried onto the held ad. AdManager is one shared instance,
 * and each test uses fresh slot objects as keys.
 */
package com.lannevel.union.sdk.manager;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.TestApp;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AdUnionTool.getAdTool().init(context, TestApp.reportUrl());
    }

    private static AdInfo entry(String source, String id) {
        AdInfo entry = new AdInfo();
        entry.source = source;
        entry.id = id;
        entry.cpm = "8.8";
        entry.wfSort = "1";
        return entry;
    }

    private static DrawVideoAdImpl held(UnionAdSlot slot) {
        return AdManager.getInstance().drawAds.get(slot);
    }

    @Test
    public void aShownAdPreloadsTheSlotsNextAdThroughItsWaterfall() {
        // tt-empty has no TT fill, so the waterfall has to fall through to the GDT entry; the
        // asserts below check that it did.
        UnionAdSlot slot = new UnionAdSlot(1, Arrays.asList(entry("tt", "tt-empty"), entry("gdt", "gdt-full")));
        NativeUnifiedAD.fill("gdt-full", new NativeUnifiedADData("Next", null, false, 2, null));
        TTNativeExpressAd shown = new TTNativeExpressAd(context, 3, 1, 1);
        new DrawVideoAdImpl(shown, entry("tt", "shown"), slot).setInteractionListener(new TestApp());
        shown.interactionListener.onAdShow(shown.getExpressAdView(), 3);

        DrawVideoAdImpl next = held(slot);
        // The title comes from the GDT ad's data, while cpm 8.8 and wfSort 1 come from the
        // waterfall entry.
        assertEquals("gdt", next.source());
        assertEquals("gdt-full", next.getId());
        assertEquals("Next", next.getTitle());
        assertEquals("8.8", next.getCpm());
        assertEquals("1", next.getWfSort());

        // A second fill and show leave the held ad in place: AdManager keeps the first preloaded
        // ad rather than replacing it.
        NativeUnifiedAD.fill("gdt-full", new NativeUnifiedADData("Later", null, false, 2, null));
        shown.interactionListener.onAdShow(shown.getExpressAdView(), 3);
        assertSame(next, held(slot));
    }

    @Test
    public void eachSourceFillsAndNoFillAnywhereHoldsNothing() {
        // TTAdNative hands a code id's ads out once and then answers no fill, so each fill here
        // serves a single load.
        TTAdNative.fill("tt-full", new TTDrawFeedAd(context, "Feed", "", "", null, null, 3, 15.2));
        KsLoadManager.fill("ks-full", new KsDrawAd());
        LiquidDrawVideoAd liquid = new LiquidDrawVideoAd(context, "adx-ad", "Liquid", 9, 1, 1);
        LiquidDrawVideoAd.fill("adx-full", liquid);
        UnionAdSlot tt = new UnionAdSlot(0, Collections.singletonList(entry("tt", "tt-full")));
        UnionAdSlot ks = new UnionAdSlot(0, Collections.singletonList(entry("ks", "ks-full")));
        UnionAdSlot adx = new UnionAdSlot(0, Collections.singletonList(entry("adx", "adx-full")));
        // ks-empty and adx-empty have no fill and other names none of the filled sources, so this
        // whole waterfall comes up empty.
        UnionAdSlot none = new UnionAdSlot(0, Arrays.asList(entry("ks", "ks-empty"), entry("other", "x"),
                entry("adx", "adx-empty")));
        for (UnionAdSlot slot : Arrays.asList(tt, ks, adx, none)) {
            AdManager.getInstance().preloadDrawAdWf(slot);
        }
        assertEquals("Feed", held(tt).getTitle());
        // The TTDrawFeedAd's duration in seconds, 15.2, passes through unchanged; the tolerance
        // only absorbs double rounding.
        assertEquals(15.2, held(tt).getVideoDuration(), 1e-9);
        // For KS the held ad keeps the entry's id, while for ADX it reports the
        // LiquidDrawVideoAd's own id adx-ad instead of adx-full.
        assertEquals("ks-full", held(ks).getId());
        assertEquals("adx-ad", held(adx).getId());
        assertFalse(AdManager.getInstance().drawAds.containsKey(none));
        assertTrue(ShadowLog.getLogsForTag("UAD_LOG").stream()
                .anyMatch(log -> log.msg.equals("preloadDrawAdWf: no draw ad filled")));
    }
}
