/*
 * Runs one TT draw feed download ad through DrawVideoAdImpl and prints what comes out instead of
 * asserting. It wraps a TTDrawFeedAd, its AdInfo and a slot in DrawVideoAdImpl with TestApp as
 * every listener, renders into TestApp's view, then plays the network's part by calling the
 * listeners DrawVideoAdImpl left on the TTDrawFeedAd. After a show, a title tap, the download
 * button of the latest dialog and a pause, it prints TestApp's callbacks, the countdown text and
 * the ad's getters, then releases and destroys the ad.
 */
package com.lannevel.union.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.TestApp;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * One TT feed download ad in scene 1, shown as an app shows it, with Robolectric as the host and
 * the report server stand-in (stubs/ReportServer.java) receiving the reports. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdExample {

    @Test
    public void showOneDrawVideoAd() throws Exception {
        // The default is the loopback port 8099, which matches ReportServer started with 8099 as
        // its port; -Dreport.url points the reports elsewhere.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(),
                System.getProperty("report.url", "http://127.0.0.1:8099/report"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The slot's waterfall: one GDT entry, whose network has an ad to serve.
        AdInfo next = new AdInfo();
        next.source = "gdt";
        next.id = "gdt-draw-1";
        next.cpm = "9.5";
        // Filled before the show so that, when the shown ad preloads the slot's next ad as
        // AdManagerTest checks, the GDT entry has one to serve.
        NativeUnifiedAD.fill("gdt-draw-1", new NativeUnifiedADData("Next ad", null, false, 2, null));
        UnionAdSlot slot = new UnionAdSlot(1, Collections.singletonList(next));

        AdInfo info = new AdInfo();
        info.source = "tt";
        info.id = "tt-draw-1";
        info.title = "Puzzle Quest";
        info.appName = "Puzzle Quest";
        info.packageName = "com.example.puzzle";
        info.cpm = "12.0";
        info.wfSort = "1";
        info.reportId = "rep-1";
        info.videoDuration = 15000;
        // A download ad (interactionType 4) of 15 seconds with no icon or cover, so getIcon and
        // getVideoCoverImage give null.
        TTDrawFeedAd tt = new TTDrawFeedAd(activity, "Puzzle Quest", "Match three", "立即下载", null, null, 4, 15);
        UnionDrawVideoAd ad = new DrawVideoAdImpl(tt, info, slot);

        TestApp app = new TestApp();
        ad.setVideoListener(app);
        ad.setCustomItemClickListener(app);
        ad.setInteractionListener(app);
        activity.addContentView(app.rendered, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ad.render();

        // These calls need the listeners DrawVideoAdImpl registered on tt by this point; the
        // fields stay null until then.
        tt.interactionListener.onAdShow(tt);
        tt.videoAdListener.onVideoAdStartPlay(tt);
        // Runs the main-looper tasks that fall due in the next 3 seconds of its clock, before the
        // countdown text is read at the end.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        app.rendered.findViewById(R.id.layoutTitle).performClick();
        // This is null if the title tap opened no dialog, and the next line then throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog shown: " + dialog.isShowing());
        dialog.findViewById(R.id.btn_download).performClick();
        tt.videoAdListener.onVideoAdPaused(tt);

        for (String event : app.events) {
            System.out.println("callback: " + event);
        }
        System.out.println("countdown: " + ((TextView) app.rendered.findViewById(R.id.ad_video_time)).getText());
        System.out.println("id=" + ad.getId() + " title=" + ad.getTitle() + " duration=" + ad.getVideoDuration()
                + "s cacheTime=" + ad.getCacheTime() + "s cpm=" + ad.getCpm() + " wfSort=" + ad.getWfSort()
                + " source=" + ad.source() + " valid=" + ad.isValid());
        ad.release();
        ad.destroy();
        // Reports leave on the SDK's own thread: give them a moment to arrive.
        Thread.sleep(1000);
    }
}
