/*
 * Constructs DrawVideoAdImpl directly around each network's ad type, bypassing AdManager with an
 * empty-waterfall slot, and plays the network's callbacks by hand through the listener fields that
 * the test's ad objects expose. TestApp both records what reaches the app and receives the HTTP
 * reports, so each test can check the app-facing events and the report queries for the same ad.
 * Animations and countdowns are stepped with idle on the main looper; validity is stepped with
 * ShadowSystemClock. ttFeed and gdtData always hold the ad built by the latest tt or gdt call.
 */
package com.lannevel.union.sdk.draw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.TestApp;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.stat.AdStatRecorder;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.lannevel.union.sdk.TestApp.awaitReport;
import static com.lannevel.union.sdk.TestApp.countReports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each use of DrawVideoAdImpl as an app meets it: the SDK's init, an activity, a stand-in ad
 * wrapped in DrawVideoAdImpl and a slot; then the rules these rest on. Reports go to a report
 * server on a free loopback port. DrawVideoAdImpl's clock is Robolectric's, so time is exact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lannevel.union.sdk.draw")
public class DrawVideoAdImplTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty events list.
     */
    private final TestApp app = new TestApp();
    private Context context;
    private ActivityController<Activity> activityController;
    /**
     * Replaced by every tt call, so after a second tt call, listeners fired on it belong to the
     * newer ad.
     */
    private TTDrawFeedAd ttFeed;
    /**
     * Replaced by every gdt call, like ttFeed.
     */
    private NativeUnifiedADData gdtData;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // init runs before every test, each time with the same server address, since reportUrl
        // reuses its server.
        AdUnionTool.getAdTool().init(context, TestApp.reportUrl());
        // setup() takes the activity through resume, so UnionActivityUtils holds it as the current
        // activity for dialogs.
        activityController = Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Every text value carries the id, so report queries from different tests stay apart.
     * validTime stays 0, the 20-minute default, and videoDuration is 15000 ms, a 15 s countdown.
     */
    private static AdInfo info(String id) {
        AdInfo info = new AdInfo();
        info.id = id;
        info.title = "T-" + id;
        info.source = "tt";
        info.cpm = "12.5";
        info.wfSort = "2";
        info.reportId = "r-" + id;
        info.proType = 3;
        info.videoDuration = 15000;
        info.appName = "App";
        info.packageName = "com.example." + id;
        return info;
    }

    private static UnionAdSlot slot(int scene) {
        // An empty waterfall, since these tests never go through AdManager.
        return new UnionAdSlot(scene, Collections.<AdInfo>emptyList());
    }

    /**
     * Sets the interaction listener last. The tests expect onRenderSuccess to arrive during that
     * call, which is what fills app.rendered for the attach below.
     */
    private DrawVideoAdImpl shown(DrawVideoAdImpl ad) {
        ad.setVideoListener(app);
        ad.setCustomItemClickListener(app);
        ad.setInteractionListener(app);
        // Attaches only views without a parent, because adding a view that already has one throws
        // IllegalStateException.
        if (app.rendered.getParent() == null) {
            activityController.get().addContentView(app.rendered, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return ad;
    }

    private DrawVideoAdImpl tt(int scene, int interactionType, String buttonText, AdInfo info) {
        // 15.2 is the video length in seconds; the full layout's progress bar turns it into a
        // maximum of 15200.
        ttFeed = new TTDrawFeedAd(context, "Title", "Desc", buttonText, null, null, interactionType, 15.2);
        return shown(new DrawVideoAdImpl(ttFeed, info, slot(scene)));
    }

    private DrawVideoAdImpl gdt(int scene, boolean appAd, String appName, int patternType, AdInfo info) {
        // gdtData is kept so the test can fire its eventListener and mediaListener.
        gdtData = new NativeUnifiedADData("Title", null, appAd, patternType, appName);
        return shown(new DrawVideoAdImpl(gdtData, info, scene, slot(scene)));
    }

    private String string(int id) {
        return context.getString(id);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Lets ms pass on the main looper in steps of 100 ms, so that animations advance frame by
     * frame.
     */
    private static void idle(long ms) {
        // A do-while, so idle(0) still runs the tasks due now. idle(250) runs steps of 100, 100
        // and 50.
        do {
            ShadowLooper.idleMainLooper(Math.min(ms, 100), TimeUnit.MILLISECONDS);
            ms -= 100;
        } while (ms > 0);
    }

    @Test
    public void ttFeedFullLayoutRendersAnimatesAndCloses() {
        // Scene 0 selects the full layout, and the render event carries 0.0x0.0.
        DrawVideoAdImpl ad = tt(0, 3, "查看详情", info("full"));
        DrawVideoAdViewHolder h = ad.viewHolder;
        assertEquals(Collections.singletonList("render 0.0x0.0"), app.events);
        assertSame(app.rendered, ad.getDrawView());
        assertSame(ttFeed.getAdView(), h.video_layout.getChildAt(0));
        assertEquals("Title", text(h.user_nick_name));
        assertEquals("Title", text(h.tv_app_name));
        assertEquals("Desc", text(h.tv_app_desc));
        // The description gets extra text, " ad", whose characters 4 to 7 carry one ImageSpan.
        Spanned desc = (Spanned) h.tv_desc.getText();
        assertEquals("Desc ad", desc.toString());
        assertEquals(1, desc.getSpans(4, 7, ImageSpan.class).length);
        assertNotNull(h.iv_head_icon.getDrawable());
        // 15.2 s times 1000 gives the progress bar's maximum of 15200 ms.
        assertEquals(15200, h.pb_ad.getMax());
        // This button text gets " >" appended; onlyTheViewDetailTextGetsTheArrow checks that
        // another text gets none.
        assertEquals("查看详情 >", text(h.btn_video_ad_action));
        assertEquals("查看详情 >", text(h.tv_video_ad_action));
        h.tv_video_ad_action.performClick();
        assertEquals("click", app.events.get(1));

        // With the Choreographer paused, frames follow the looper clock that idle advances.
        ShadowChoreographer.setPaused(true);
        ad.render();
        // Times counted from render(): the button is gone at 2900 ms, visible but not selected at
        // 3000, and selected by 5000. At 6500 the detail row sits at -1000 with the card shown,
        // and by 7000 the card is at 0.
        idle(2900);
        assertEquals(View.GONE, h.btn_video_ad_action.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, h.btn_video_ad_action.getVisibility());
        assertFalse(h.btn_video_ad_action.isSelected());
        idle(2000);
        assertTrue(h.btn_video_ad_action.isSelected());
        assertEquals(View.GONE, h.rl_ad_detail_card.getVisibility());
        idle(1500);
        assertEquals(-1000f, h.ll_ad_detail.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, h.rl_ad_detail_card.getVisibility());
        idle(500);
        assertEquals(0f, h.rl_ad_detail_card.getTranslationX(), 0f);

        // Closing reverses the slide within 800 ms: the card goes back to -1000 and the detail row
        // to 0.
        h.iv_close.performClick();
        idle(800);
        assertEquals(-1000f, h.rl_ad_detail_card.getTranslationX(), 0f);
        assertEquals(0f, h.ll_ad_detail.getTranslationX(), 0f);
    }

    @Test
    public void ttFeedCompactLayoutCountsDownWhilePlayingInScene1() {
        // Scene 1 selects the compact layout, with the reward description in place of the ad text
        // and the landing label for interaction type 3.
        DrawVideoAdImpl ad = tt(1, 3, "查看详情", info("compact"));
        // ttViewHolder, not viewHolder, is the compact layout's holder.
        TTDrawVideoAdViewHolder h = ad.ttViewHolder;
        assertSame(app.rendered, ad.getDrawView());
        assertEquals("Title", text(h.ad_title));
        assertEquals(string(R.string.ad_draw_reward_desc), text(h.tv_ad_desc));
        assertEquals(string(R.string.feed_ad_action_landing), text(h.ad_action));
        assertEquals(View.VISIBLE, h.ad_video_time.getVisibility());

        ttFeed.videoAdListener.onVideoAdStartPlay(ttFeed);
        // 15000 ms less 2000 ms of play shows 13s; the pause then freezes it for 3000 ms.
        idle(2000);
        assertEquals("13s", text(h.ad_video_time));
        ttFeed.videoAdListener.onVideoAdPaused(ttFeed);
        idle(3000);
        assertEquals("13s", text(h.ad_video_time));
    }

    @Test
    public void expressAdRendersThroughTheSdkAndRelaysEvents() {
        // The express ad renders through its own SDK, so its given 360x640 is what reaches
        // onRenderSuccess, and its express view is the draw view.
        TTNativeExpressAd express = new TTNativeExpressAd(context, 3, 360, 640);
        DrawVideoAdImpl ad = shown(new DrawVideoAdImpl(express, info("express"), slot(0)));
        assertSame(express.getExpressAdView(), app.rendered);
        assertSame(express.getExpressAdView(), ad.getDrawView());
        express.interactionListener.onAdShow(app.rendered, 3);
        // A click on the express view reaches the app as onAdClick, and each relayed event keeps
        // its order.
        app.rendered.performClick();
        express.interactionListener.onRenderFail(null, "bad", 7);
        express.videoAdListener.onVideoAdStartPlay();
        assertEquals(Arrays.asList("render 360.0x640.0", "show", "click", "fail 7", "start"), app.events);
    }

    @Test
    public void ksAdRendersAtOnceWithTheScreenSize() {
        KsDrawAd ks = new KsDrawAd();
        shown(new DrawVideoAdImpl(ks, info("ks"), 0, slot(0)));
        DisplayMetrics metrics = activityController.get().getResources().getDisplayMetrics();
        // Width in dp and height in pixels, as UIUtils gives them: 1080 px at density 3.0 with
        // 1920 px tall would read 360.0x1920.0.
        assertEquals(Collections.singletonList("render " + metrics.widthPixels / metrics.density + "x"
                + (float) metrics.heightPixels), app.events);
        // The KS view is built with the current activity and becomes the rendered view.
        assertSame(ks.getDrawView(activityController.get()), app.rendered);
        ks.listener.onAdShow();
        app.rendered.performClick();
        ks.listener.onVideoPlayError();
        // onVideoPlayError carries no codes, so the app sees the fixed pair 403,403.
        assertEquals(Arrays.asList("show", "click", "error 403,403"), app.events.subList(1, 4));
    }

    @Test
    public void gdtAdShowsTheDetailCardAndBindsItsVideo() {
        // An app ad with pattern type 2 in scene 0: the detail card shows at once with the data's
        // app name and title, and the info container is hidden.
        DrawVideoAdImpl ad = gdt(0, true, "Compliant", 2, info("gdt"));
        GDTDrawVideoAdViewHolder h = new GDTDrawVideoAdViewHolder(ad.getDrawView());
        assertSame(app.rendered, ad.getDrawView());
        assertEquals(View.GONE, h.adInfoContainer.getVisibility());
        assertEquals(View.VISIBLE, h.rl_ad_detail_card.getVisibility());
        assertEquals("Compliant", text(h.tv_app_name));
        assertEquals("Title", text(h.tv_app_desc));
        assertEquals(string(R.string.feed_ad_action_download), text(h.tv_video_ad_action));
        // A media listener is bound in this case only; the pattern-1 non-app ad below leaves it
        // null.
        assertNotNull(gdtData.mediaListener);
        // Exposure reaches the app as onAdShow.
        gdtData.eventListener.onADExposed();
        h.tv_video_ad_action.performClick();
        assertEquals(Arrays.asList("render 0.0x0.0", "show", "click"), app.events);
        h.iv_close.performClick();
        assertEquals(View.GONE, h.rl_ad_detail_card.getVisibility());

        // This call replaces gdtData, so the assertion reads the new ad.
        gdt(0, false, "Compliant", 1, info("gdt-image"));
        assertNull(gdtData.mediaListener);
    }

    @Test
    public void adxAdRendersWithItsSizeAndStartsItsVideoOnTheMainLooper() {
        LiquidDrawVideoAd liquid = new LiquidDrawVideoAd(context, "adx-video", "Liquid", 12.5, 360, 640);
        DrawVideoAdImpl ad = shown(new DrawVideoAdImpl(liquid, info("adx"), slot(0)));
        assertEquals(Collections.singletonList("render 360.0x640.0"), app.events);
        // A render failure that comes after a success is still relayed.
        liquid.listener.onRenderFail(null, "no video", 3);
        assertEquals(Arrays.asList("render 360.0x640.0", "fail 3"), app.events);
        assertSame(liquid.getView(), app.rendered);
        assertSame(liquid.getView(), ad.getDrawView());
        // render() only posts the video start to the main looper; idle(0) then runs it.
        ad.render();
        assertFalse(liquid.videoStarted);
        idle(0);
        assertTrue(liquid.videoStarted);
    }

    @Test
    public void eventsReachTheAppAndTheReportServer() throws Exception {
        DrawVideoAdImpl ad = tt(2, 3, "查看详情", info("events"));
        // One show callback yields the app's show event plus both the show and the exposure
        // reports.
        ttFeed.interactionListener.onAdShow(ttFeed);
        ad.ttViewHolder.layoutAction.performClick();
        TTFeedAd.VideoAdListener video = ttFeed.videoAdListener;
        video.onVideoLoad(ttFeed);
        video.onVideoAdStartPlay(ttFeed);
        // The clock advances exactly 2000 ms between start and pause, so the pause report reads
        // played=2000.
        idle(2000);
        video.onVideoAdPaused(ttFeed);
        video.onVideoAdContinuePlay(ttFeed);
        video.onVideoAdComplete(ttFeed);
        // The two error codes are joined as msg=3:7 under the SDK's own code 60009.
        video.onVideoError(3, 7);
        video.onProgressUpdate(5, 15);
        assertEquals(Arrays.asList("render 0.0x0.0", "show", "click", "load", "start", "pause", "resume",
                "complete", "error 3,7", "progress 5/15"), app.events);
        // Reports arrive on another thread, so each one is awaited rather than asserted at once.
        awaitReport("event=show&", "&id=events&", "source=tt", "reportId=r-events", "cpm=12.5", "wfSort=2");
        awaitReport("event=exposure&", "&id=events&");
        awaitReport("event=click&", "&id=events&");
        awaitReport("event=video_pause&", "&id=events&", "&played=2000");
        awaitReport("event=video_complete&", "&id=events&");
        awaitReport("event=error&", "reportId=r-events", "source=tt", "code=60009", "msg=3:7");
    }

    @Test
    public void downloadTitleAsksFirstAndDownloadsAreReportedOnce() throws Exception {
        // Interaction type 4 with a download button text gives the download label and makes the
        // title click ask first.
        DrawVideoAdImpl ad = tt(1, 4, "立即下载", info("download"));
        assertEquals(string(R.string.feed_ad_action_download), text(ad.ttViewHolder.ad_action));
        ad.ttViewHolder.layoutTitle.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App", text(dialog.findViewById(R.id.tv_app_name)));
        // Download dismisses the dialog, and the app gets title, click and download in that order.
        dialog.findViewById(R.id.btn_download).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("render 0.0x0.0", "title 4", "click", "download"), app.events);

        TTAppDownloadListener download = ttFeed.downloadListener;
        // Repeated progress calls and repeated finish calls must each give a single report.
        download.onDownloadActive(100, 10, "f.apk", "App");
        download.onDownloadActive(100, 50, "f.apk", "App");
        download.onDownloadFinished(100, "f.apk", "App");
        download.onDownloadFinished(100, "f.apk", "App");
        // Awaiting download_finish first makes the counts below complete: reports are sent in
        // order, and the server records a query before answering it.
        awaitReport("event=click&", "&id=download&");
        awaitReport("event=download_finish&", "&id=download&");
        assertEquals(1, countReports("event=download_start&", "&id=download&"));
        assertEquals(1, countReports("event=download_finish&", "&id=download&"));
        // The finish records AdInfo.packageName against "id,source".
        assertEquals("download,tt", context.getSharedPreferences(AdStatRecorder.DOWNLOADS, Context.MODE_PRIVATE)
                .getString("com.example.download", null));
    }

    @Test
    public void adInfoGettersAndTheirFallbacks() {
        DrawVideoAdImpl ad = tt(2, 3, "查看详情", info("getters"));
        // 90.5 s after construction the cache time reads 90, in whole seconds.
        idle(90_500);
        assertEquals("getters", ad.getId());
        assertEquals("T-getters", ad.getTitle());
        // 15000 ms in AdInfo reads as 15.0 s.
        assertEquals(15.0, ad.getVideoDuration(), 0);
        assertEquals("90", ad.getCacheTime());
        assertEquals(3, ad.getProType());
        assertEquals("12.5", ad.getCpm());
        assertEquals("2", ad.getWfSort());
        assertEquals("tt", ad.source());

        // With no AdInfo every getter falls back: empty strings, 0 duration, type -1, cpm "0" and
        // a null source.
        ad.setAdInfo(null);
        assertNull(ad.getAdInfo());
        assertEquals("", ad.getId());
        assertEquals("", ad.getTitle());
        assertEquals(0, ad.getVideoDuration(), 0);
        assertEquals(-1, ad.getProType());
        assertEquals("0", ad.getCpm());
        assertEquals("", ad.getWfSort());
        assertNull(ad.source());

        // An ADX ad without AdInfo takes its id, title and duration from the LiquidDrawVideoAd
        // itself.
        DrawVideoAdImpl adx = new DrawVideoAdImpl(new LiquidDrawVideoAd(context, "adx-getters", "Liquid", 12.5, 1, 1), null, slot(0));
        assertEquals("adx-getters", adx.getId());
        assertEquals("Liquid", adx.getTitle());
        assertEquals(12.5, adx.getVideoDuration(), 0);
    }

    @Test
    public void validForTwentyMinutesOrTheAdsOwnValidTime() {
        AdInfo minute = info("valid");
        minute.validTime = 60_000;
        // Both ads are built at the same instant, so validity counts from one start.
        DrawVideoAdImpl byDefault = new DrawVideoAdImpl(new KsDrawAd(), info("valid"), 0, slot(0));
        DrawVideoAdImpl byValidTime = new DrawVideoAdImpl(new KsDrawAd(), minute, 0, slot(0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(59_999));
        assertTrue(byValidTime.isValid());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(byValidTime.isValid());
        // Clock totals: at 59 999 the minute ad is valid and at 60 000 it is not. Then 59 999 + 1
        // + 1 139 999 = 1 199 999 is still valid for the default, and 1 200 000, twenty minutes,
        // is not.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20 * 60_000 - 60_001));
        assertTrue(byDefault.isValid());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(byDefault.isValid());
    }

    @Test
    public void resumeReleaseAndDestroy() {
        // A gdt ad in scene 1 with no app name; resume and destroy must reach the data.
        DrawVideoAdImpl gdt = gdt(1, false, null, 2, info("release"));
        gdt.resume();
        gdt.release();
        // A media callback after release must not throw.
        gdtData.mediaListener.onVideoCompleted();
        gdt.destroy();
        assertTrue(gdtData.resumed);
        assertTrue(gdtData.destroyed);

        DrawVideoAdImpl feed = tt(1, 3, "查看详情", info("release"));
        // Starting playback arms the static countDownTimer, which release must clear.
        ttFeed.videoAdListener.onVideoAdStartPlay(ttFeed);
        feed.release();
        // countDownTimer is static and shared by all instances.
        assertNull(DrawVideoAdImpl.countDownTimer);
        assertNull(feed.getDrawView());
        assertNull(feed.interactionListener);
        assertNull(feed.videoListener);
        // After release, destroy leaves the feed ad undestroyed; an unreleased ad's destroy
        // reaches it.
        feed.destroy();
        assertFalse(ttFeed.destroyed);
        tt(1, 3, "查看详情", info("release")).destroy();
        assertTrue(ttFeed.destroyed);
        DrawVideoAdImpl full = tt(0, 3, "查看详情", info("release"));
        ShadowChoreographer.setPaused(true);
        full.render();
        idle(1000);
        // Releasing in the middle of the animation, then idling past its end, must not throw.
        full.release();
        idle(6000);

        TTNativeExpressAd express = new TTNativeExpressAd(context, 3, 1, 1);
        // Express and ADX ads are destroyed by release itself, not only by destroy.
        new DrawVideoAdImpl(express, info("release"), slot(0)).release();
        assertTrue(express.destroyed);
        LiquidDrawVideoAd liquid = new LiquidDrawVideoAd(context, "adx-release", "Liquid", 1, 1, 1);
        DrawVideoAdImpl adx = new DrawVideoAdImpl(liquid, info("release"), slot(0));
        adx.release();
        assertTrue(liquid.destroyed);
        assertNull(adx.getDrawView());
    }

    @Test
    public void sceneSelectsTheTtLayout() {
        // Scene 5 falls outside 1 to 3 and gets the full layout.
        assertNotNull(tt(5, 3, "查看详情", info("scene")).viewHolder);
        DrawVideoAdImpl scene2 = tt(2, 3, "查看详情", info("scene"));
        assertNull(scene2.viewHolder);
        // Scene 2 shows the info container at once, with no countdown and the title as the
        // description.
        assertEquals(View.VISIBLE, scene2.ttViewHolder.adInfoContainer.getVisibility());
        assertEquals(View.GONE, scene2.ttViewHolder.ad_video_time.getVisibility());
        assertEquals("Title", text(scene2.ttViewHolder.tv_ad_desc));
        AdInfo noDuration = info("scene");
        noDuration.videoDuration = 0;
        // A zero videoDuration hides the countdown, even in scene 1.
        assertEquals(View.GONE, tt(1, 3, "查看详情", noDuration).ttViewHolder.ad_video_time.getVisibility());
    }

    @Test
    public void scene3RevealsTheInfoAboutThreeAndAHalfSecondsAfterTheShow() {
        TTDrawVideoAdViewHolder tt = tt(3, 3, "查看详情", info("s3")).ttViewHolder;
        GDTDrawVideoAdViewHolder gdt = new GDTDrawVideoAdViewHolder(gdt(3, false, null, 2, info("s3")).getDrawView());
        assertEquals(View.GONE, tt.adInfoContainer.getVisibility());
        assertEquals(View.GONE, gdt.adInfoContainer.getVisibility());
        ttFeed.interactionListener.onAdShow(ttFeed);
        gdtData.eventListener.onADExposed();
        // The info container is hidden 3400 ms after the show and visible at 3600, for both the tt
        // and the gdt ad.
        idle(3400);
        assertEquals(View.GONE, tt.adInfoContainer.getVisibility());
        assertEquals(View.GONE, gdt.adInfoContainer.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, tt.adInfoContainer.getVisibility());
        assertEquals(View.VISIBLE, gdt.adInfoContainer.getVisibility());
    }

    @Test
    public void gdtCountdownStartsPausesAndResumes() {
        DrawVideoAdImpl ad = gdt(1, true, null, 2, info("cd"));
        GDTDrawVideoAdViewHolder h = new GDTDrawVideoAdViewHolder(ad.getDrawView());
        assertEquals(string(R.string.ad_draw_reward_desc), text(h.tv_ad_desc));
        assertEquals(View.VISIBLE, h.ad_video_time.getVisibility());
        NativeADMediaListener media = gdtData.mediaListener;
        // The same countdown as tt, driven by the gdt media callbacks: 15 s less 2000 ms shows
        // 13s.
        media.onVideoStart();
        idle(2000);
        assertEquals("13s", text(h.ad_video_time));
        media.onVideoPause();
        idle(3000);
        assertEquals("13s", text(h.ad_video_time));
        media.onVideoResume();
        idle(1000);
        assertEquals("11s", text(h.ad_video_time));
        // Completion sets 0s at once, without any idling.
        media.onVideoCompleted();
        assertEquals("0s", text(h.ad_video_time));
    }

    @Test
    public void onlyTheViewDetailTextGetsTheArrow() {
        DrawVideoAdViewHolder h = tt(0, 3, "立即下载", info("arrow")).viewHolder;
        assertEquals("立即下载", text(h.btn_video_ad_action));
        assertEquals("立即下载", text(h.tv_video_ad_action));
    }

    @Test
    public void gdtActionLabelFollowsTheAppStatus() {
        GDTDrawVideoAdViewHolder h = new GDTDrawVideoAdViewHolder(gdt(1, true, null, 2, info("status")).getDrawView());
        String download = string(R.string.feed_ad_action_download);
        String landing = string(R.string.feed_ad_action_landing);
        // Status and label pairs match index by index. Progress 42 appears in the label for status
        // 4, and the unknown status 99 gives the landing label.
        int[] statuses = {0, 1, 4, 8, 16, 32, 99};
        String[] labels = {download, string(R.string.draw_ad_action_open), "下载42%", "安装", "下载失败，重新下载",
                download, landing};
        gdtData.progress = 42;
        for (int i = 0; i < statuses.length; i++) {
            gdtData.appStatus = statuses[i];
            gdtData.eventListener.onADStatusChanged();
            assertEquals(labels[i], text(h.ad_action));
            assertEquals(labels[i], text(h.tv_video_ad_action));
        }
        // A non-app ad keeps the landing label whatever its status.
        GDTDrawVideoAdViewHolder web = new GDTDrawVideoAdViewHolder(gdt(1, false, null, 2, info("status")).getDrawView());
        gdtData.appStatus = 1;
        gdtData.eventListener.onADStatusChanged();
        assertEquals(landing, text(web.ad_action));
    }

    @Test
    public void gdtAppNameFallsBackToTheAdInfo() {
        // A null or empty app name on the data falls back to AdInfo.appName.
        assertEquals("App", text(new GDTDrawVideoAdViewHolder(gdt(0, true, null, 2, info("name")).getDrawView()).tv_app_name));
        assertEquals("App", text(new GDTDrawVideoAdViewHolder(gdt(0, true, "", 2, info("name")).getDrawView()).tv_app_name));
    }

    @Test
    public void downloadDialogCancelsAndShowsOnlyWhileTheActivityLives() {
        // The title view is kept so it can be clicked again after the activity ends.
        View title = gdt(1, true, null, 2, info("dialog")).getDrawView().findViewById(R.id.layoutTitle);
        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("App", text(dialog.findViewById(R.id.tv_app_name)));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // After the activity is destroyed, a title click still reaches the app but shows no second
        // dialog.
        activityController.pause().stop().destroy();
        title.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("render 0.0x0.0", "title 2", "cancel", "title 2"), app.events);
    }

    @Test
    public void onlyTheFirstInteractionListenerIsKept() {
        DrawVideoAdImpl ad = tt(2, 3, "查看详情", info("first"));
        TestApp second = new TestApp();
        // The second listener is ignored; callbacks keep going to the first.
        ad.setInteractionListener(second);
        ttFeed.interactionListener.onAdShow(ttFeed);
        assertEquals(Arrays.asList("render 0.0x0.0", "show"), app.events);
        assertTrue(second.events.isEmpty());
    }

    @Test
    public void aFailedGdtBindIsLoggedAndTheViewStillReturned() {
        // A null AdInfo makes the gdt binding fail; the failure is logged under UAD_LOG and the
        // view is still returned.
        assertNotNull(gdt(1, true, null, 2, null).getDrawView());
        assertTrue(ShadowLog.getLogsForTag("UAD_LOG").stream()
                .anyMatch(log -> log.msg.startsWith("gdtAdViewHolder.exception=")));
    }
}
