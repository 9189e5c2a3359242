/*
 * Wraps one draw-style video ad from one of several sources behind the UnionDrawVideoAd interface:
 * "tt" native, "tt" express, "ks", "gdt" or "adx". Each constructor stores exactly one source ad
 * with its AdInfo and slot and records the creation time, and the source tag then picks the branch
 * in every later call. setInteractionListener does the binding: it builds a view or asks the
 * source for one, wires click, show, video and download callbacks to the caller's listeners and
 * AdEventReporter, and reports render success. render() then starts playback or the detail
 * animation, getDrawView() hands out the view, and release() and destroy() tear things down. A
 * static CountDownTimer shared by all instances drives the seconds-left label in scene 1.
 */
package com.lannevel.union.sdk.draw;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.stat.AdStatRecorder;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one of the five source ad fields is non-null per instance, set by whichever constructor
 * ran. Methods test the source tag together with that field, so a branch whose ad has been nulled
 * by release() falls through to the later checks and usually to a default result.
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {

    /**
     * Wall-clock milliseconds at which the current play began. Pause handlers report now minus
     * this value as watched time and then reset it to 0.
     */
    long playStartTime = 0;
    /**
     * Stored by the first setInteractionListener call with a non-null listener and cleared by
     * release(). Most callbacks read this field when they fire and check it for null, so events
     * arriving after release() are still reported but no longer forwarded.
     */
    UnionDrawVideoAd.InteractionListener interactionListener;
    UnionDrawVideoAd.VideoListener videoListener;
    UnionDrawVideoAd.CustomItemClickListener customItemClickListener;
    /**
     * Per-ad data read by reports, labels and getters at the moment they run. Replacing it through
     * setAdInfo changes what every later callback reports. The getters return defaults such as -1,
     * "0" or "" when it is null.
     */
    AdInfo adInfo;
    /**
     * Milliseconds left on the scene-1 countdown. Each tick subtracts 1000, so a pause keeps the
     * remainder and a resume can build a new timer from it. Example: a 15000 ms video paused after
     * five ticks leaves 10000.
     */
    long remainingTime;
    /**
     * Set by every constructor. isValid() and getCacheTime() measure the ad's age from this value.
     */
    private long createTime = 0;
    /**
     * Chooses layout and behaviour. The tt native constructor reads it from the slot, and the "ks"
     * and "gdt" constructors take it as an argument. The express and "adx" constructors leave it
     * at 0, and their branches never read it.
     */
    int scene;
    UnionAdSlot adSlot;
    /**
     * Static, so a single timer is shared by every instance. Starting a countdown in any ad
     * cancels one that another ad started, and release() on any instance stops it.
     */
    static CountDownTimer countDownTimer;
    /**
     * Holds "tt", "ks", "gdt" or "adx", fixed by the constructor and compared case-insensitively
     * to pick branches. It is distinct from adInfo.source, which is what source() returns.
     */
    private String source;
    private TTDrawFeedAd ttDrawAd;
    /**
     * Holder for the compact tt native layout used in scenes 1, 2 and 3. viewHolder below serves
     * every other scene and is the one render() animates.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    DrawVideoAdViewHolder viewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;
    private TTNativeExpressAd expressAd;
    private KsDrawAd ksDrawAd;
    /**
     * Detail animation created by render() for the tt native default scene. It is cancelled before
     * a new one is made and again in release().
     */
    private Animator detailAnimator;
    private NativeUnifiedADData gdtAdData;
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * View built by setInteractionListener on the tt native and "gdt" paths and returned by
     * getDrawView for those sources. It stays null before binding and after release().
     */
    private View drawView;
    private LiquidDrawVideoAd liquidDrawAd;

    /**
     * tt native constructor. It is the only one that reads the scene from the slot, so adSlot must
     * be non-null here.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ttDrawAd, AdInfo adInfo, UnionAdSlot adSlot) {
        source = "tt";
        this.ttDrawAd = ttDrawAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * tt express constructor. scene keeps its default of 0; the express branch renders through the
     * ad itself and never reads it.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ttDrawExpressAd, AdInfo adInfo, UnionAdSlot adSlot) {
        source = "tt";
        this.expressAd = ttDrawExpressAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * "ks" constructor. The scene is passed in and only gates the countdown in the video
     * callbacks.
     */
    public DrawVideoAdImpl(KsDrawAd ksDrawAd, AdInfo adInfo, int scene , UnionAdSlot adSlot) {
        source = "ks";
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * "adx" constructor. This ad supplies its own view, id, title, duration and playback, so most
     * getters delegate to it.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd liquidDrawAd, AdInfo adInfo, UnionAdSlot adSlot) {
        source = "adx";
        this.liquidDrawAd = liquidDrawAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * "gdt" constructor. The scene passed in decides the layout variant that createGdtView fills.
     */
    public DrawVideoAdImpl(NativeUnifiedADData gdtAdData, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        source = "gdt";
        this.gdtAdData = gdtAdData;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }
    /**
     * Converts dp to pixels, rounding half up through the +0.5 and the int truncation. At density
     * 2.75, 28 dp gives 77.0 + 0.5, which becomes 77, and 16 dp gives 44.5, which becomes 44.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds and binds the "gdt" view. It inflates the layout, fills the holder by scene,
     * registers click and creative views with the ad, then attaches a media listener for video ads
     * and an event listener for exposure, clicks and app status. It returns null only when ad is
     * null. Failures during binding are logged and the view is still returned.
     */
    private View createGdtView(NativeUnifiedADData ad) {
        if (ad == null) {
            return null;
        }
        // The context from AdUnionTool.getAdTool() serves the inflater, Glide, the string lookups
        // and the download dialog.
        Context context = AdUnionTool.getAdTool().getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(view);
        try {
            // Scene 3 starts with the info container hidden. The exposure handler below later
            // makes it visible and slides it in.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            // Scene 1 shows the ad_draw_reward_desc text and shows the countdown label only when a
            // positive duration is known. Every other scene shows the ad title and hides the
            // countdown.
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                }else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else{
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(ad.getTitle());
            }

            // Both lists go to bindAdToView at the end of the try block. Which views land in each
            // list depends on the scene and on whether the ad is an app ad.
            List<View> clickViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();
            // Scene 0 uses the detail card instead of the info container: app name, title, action
            // label and icon, with the action text as the only click view.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                // The app name is taken from getAppMiitInfo() when that is present and non-empty.
                // Otherwise it falls back to adInfo.appName, and if that is also missing it stays
                // "".
                String appName = "";
                if (ad.getAppMiitInfo() != null) {
                    appName = ad.getAppMiitInfo().getAppName();
                }
                if (TextUtils.isEmpty(appName) && adInfo != null) {
                    appName = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(ad.getTitle());

                gdtViewHolder.tv_video_ad_action.setText(ad.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickViews.add(gdtViewHolder.tv_video_ad_action);

                Glide.with(context).load(ad.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                // The close button only hides the detail card. No handler in this view shows it
                // again.
                gdtViewHolder.iv_close.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                            }
                        }
                );

            } else {
                // All scenes other than 0 use the title strip and the action button.
                gdtViewHolder.ad_title.setText(ad.getTitle());
                gdtViewHolder.ad_action.setText(ad.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                // adInfo must be non-null on this path. The icon URL is copied into it, and adInfo
                // is later passed to the download dialog.
                adInfo.iconUrl = ad.getIconUrl();

                // Non-app ads register the title strip as a creative view that the ad handles
                // itself. App ads get a title click handler instead, which asks for confirmation
                // first.
                if (!ad.isAppAd()) {
                    creativeViews.add(gdtViewHolder.layoutTitle);
                }else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming in the dialog simulates a click on layoutAction. That
                            // view is registered as a click view below, so the ad's own click
                            // handling runs only after the user agrees.
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }

                                @Override
                                public void onDownload() {
                                    gdtViewHolder.layoutAction.performClick();
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }
                            }, adInfo);

                            // onTitleClick receives the ad pattern type on this path, while the tt
                            // path passes its interaction type.
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(ad.getAdPatternType());
                            }
                            // The dialog is shown only while a current activity exists and is
                            // neither destroyed nor finishing. The listener hears about the title
                            // click either way.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null) {
                                if (!UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                    dialog.show();
                                }
                            }
                        }
                    });
                }
                clickViews.add(gdtViewHolder.layoutAction);
            }

            // Binds the container to the ad using the collected views. Any exception from this or
            // the steps above reaches the catch, which only logs it.
            ad.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViews, creativeViews);
        } catch (Exception e) {
            BLogger.d("UAD_LOG", "gdtAdViewHolder.exception=" + e.getMessage());
        }

        // pattern type 2 is a video ad
        if (ad.getAdPatternType() == 2) {
            // Sets the video options: autoplay policy 1, sound on in the feed, muted on the detail
            // page, and no progress bar.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            // The media listener feeds videoListener, the pause and completion reports, and the
            // scene-1 countdown.
            ad.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {


                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                // Records the play start, then, for scene 1 with a known duration, restarts the
                // shared countdown from the full duration. A timer already running, whether from
                // this instance or another, is cancelled first.
                @Override
                public void onVideoStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                        // Full duration in milliseconds. The cast to long drops any fractional
                        // part.
                        remainingTime = (long) adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        // Ticks every 1000 ms. The label shows whole seconds by integer division,
                        // so 14850 ms left displays "14s".
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Errors while updating the label are swallowed, so a tick never
                                // throws out of the timer.
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                // Reports watched time as now minus playStartTime: a start at 10000 and a pause at
                // 16500 reports 6500. It then clears the start and cancels the countdown without
                // nulling it, and remainingTime keeps what was left for a resume.
                @Override
                public void onVideoPause() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                // Reports completion, notifies the listener, and forces the label to "0s", since
                // the timer's onFinish does nothing.
                @Override
                public void onVideoCompleted() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }

                    if (gdtViewHolder != null && gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                // Forwards the error to the listener and reports it under code 60009 with the text
                // "errorCode:errorMsg".
                @Override
                public void onVideoError(AdError error) {
                    if (videoListener != null) {
                        videoListener.onVideoError(error.getErrorCode(), error.getErrorCode());
                    }
                    AdEventReporter.reportError(adInfo.reportId, "gdt", 60009,
                            error.getErrorCode() + ":" + error.getErrorMsg());

                }

                // The duration passed in is ignored; only the load event is forwarded.
                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                // Replaces any shared timer with a new one built from remainingTime, but only when
                // time is left, so the label continues from where the pause stopped it.
                // remainingTime is set only by the scene-1 start, so other scenes create no timer
                // here.
                @Override
                public void onVideoResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if (remainingTime > 0) {
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoClicked() {

                }
            });
        }
        // The event listener handles exposure, clicks, errors and app status. It reads
        // gdtViewHolder each time an event fires rather than when it was attached.
        ad.setNativeAdEventListener(new NativeADEventListener() {
            // On exposure it notifies the listener with no view and type 0, reports both show and
            // exposure, and calls preloadDrawAdWf for the same slot so another draw ad is
            // prepared.
            @Override
            public void onADExposed() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportExposure(adInfo);
                AdManager.getInstance().preloadDrawAdWf(adSlot);

                // The holder is read at exposure time, so once release() has nulled it the
                // slide-in is skipped.
                final RelativeLayout adInfoContainer = gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null;
                if (adInfoContainer != null) {
                    try {
                        // Scene 3 only: after 3000 ms and then 500 ms more, the container is made
                        // visible and slides up over 400 ms from one own height below to its
                        // place. The slide therefore ends about 3.9 s after exposure.
                        if (scene == 3) {
                            adInfoContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (adInfoContainer != null) {
                                        // 创建平移动画
                                        final TranslateAnimation animation = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 0f,
                                                Animation.RELATIVE_TO_SELF, 0f,
                                                Animation.RELATIVE_TO_SELF, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0f);
                                        animation.setDuration(400); // 设置动画持续时间
                                        adInfoContainer.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 强制发生动画: 延迟后重置可见性并保持动画从初始到终止位置
                                                adInfoContainer.setVisibility(View.VISIBLE);
                                                adInfoContainer.startAnimation(animation);
                                            }
                                        }, 500);

                                    }
                                }
                            }, 3000);
                        }
                    } catch (Exception e) {

                    }
                }

            }

            // Forwards the click with no view and type 0, then reports it.
            @Override
            public void onADClicked() {


                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdEventReporter.reportClick(adInfo);
            }

            // Forwards an ad error to the listener as a render failure with its message and code.
            // Nothing is reported to AdEventReporter.
            @Override
            public void onADError(AdError error) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            // Rewrites both action labels whenever the app status changes. Non-app ads always show
            // the landing label. App ads map status 0 or 32 to the download label, 1 to the open
            // label, 4 to fixed text plus getProgress() and "%" (45 gives "…45%"), 8 and 16 to
            // fixed texts, and anything else to the landing label.
            @Override
            public void onADStatusChanged() {
                try {
                    if (!ad.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    switch (ad.getAppStatus()) {
                        case 0:
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        case 4:
                            gdtViewHolder.ad_action.setText("下载" + ad.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + ad.getProgress() + "%");
                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    /**
     * The ad is valid while its age since construction is below the limit. The limit is
     * adInfo.validTime when that is positive and otherwise 20×60×1000 = 1,200,000 ms. With no
     * validTime, isValid is true at age 1,199,999 ms and false at 1,200,000.
     */
    @Override
    public final boolean isValid() {
        long validTime = 20 * 60 * 1000L;
        if (adInfo != null) {
            if (adInfo.validTime > 0)
                validTime = adInfo.validTime;
        }
        return System.currentTimeMillis() - createTime < validTime;
    }

    /**
     * Binds everything for the stored ad and reports the render result to adInteractionListener.
     * The branches are tried in a fixed order ("adx", tt native, "gdt", tt express, "ks") and each
     * returns when done. While a listener is already stored the method returns at once, so repeat
     * calls after the first non-null one do nothing.
     */
    @Override
    public final void setInteractionListener(UnionDrawVideoAd.InteractionListener adInteractionListener) {

        if (interactionListener != null) {
            return;
        }

        interactionListener = adInteractionListener;

        // "adx" renders through its own ad. Only render success and failure are forwarded, to the
        // argument captured here rather than the field, so they still arrive after release()
        // clears the field. Click and show events are dropped in this branch.
        if ("adx".equalsIgnoreCase(source) && liquidDrawAd != null) {
            liquidDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    adInteractionListener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    adInteractionListener.onRenderFail(view, message, code);
                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }
            });
            // render() on the ad triggers the callbacks set above; the branch then returns without
            // touching drawView.
            liquidDrawAd.render();
            return;
        }

        // tt native builds its view in this branch and then reports success synchronously with a
        // size of 0×0.
        if ("tt".equalsIgnoreCase(source) && ttDrawAd != null) {
            View view = null;
            // Scenes other than 1, 2 and 3 use listitem_ad_draw_video, which has a head icon,
            // detail card, action button and progress bar. Scenes 1 to 3 use the compact layout in
            // the else branch.
            if (scene != 1 && scene != 2 && scene != 3) {
                if (ttDrawAd != null) {
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawAd.setCanInterruptVideoPlay(true);
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    viewHolder = new DrawVideoAdViewHolder(view);
                    viewHolder.video_layout.setVisibility(View.VISIBLE);
                    View adView = ttDrawAd.getAdView();
                    ttDrawAd.setCanInterruptVideoPlay(true);
                    // Both icons load the ad's icon URL when there is one. Otherwise both show the
                    // ad's logo bitmap.
                    if (ttDrawAd.getIcon() != null && ttDrawAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawAd.getIcon().getImageUrl()).into(viewHolder.iv_head_icon);
                        Glide.with(context).load(ttDrawAd.getIcon().getImageUrl()).into(viewHolder.iv_app_icon);
                    } else {
                        viewHolder.iv_head_icon.setImageBitmap(ttDrawAd.getAdLogo());
                        viewHolder.iv_app_icon.setImageBitmap(ttDrawAd.getAdLogo());
                    }
                    if (ttDrawAd.getVideoCoverImage() != null && ttDrawAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawAd.getVideoCoverImage().getImageUrl()).into(viewHolder.img_thumb);
                    }

                    // The title fills both the nickname and app-name fields, and the description
                    // fills both description fields.
                    viewHolder.user_nick_name.setText(ttDrawAd.getTitle());
                    viewHolder.tv_app_name.setText(ttDrawAd.getTitle());
                    viewHolder.tv_desc.setText(ttDrawAd.getDescription());
                    viewHolder.tv_app_desc.setText(ttDrawAd.getDescription());
                    // The logo drawable is sized 28×16 dp in pixels. At density 3 that is 84×48.
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    drawable.setBounds(0, 0, dpToPx(context, 28), dpToPx(context, 16));

                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The span covers indices 1 to 3, the letters "ad", so the logo replaces them.
                    // The leading space stays as plain text and separates the logo from the
                    // description.
                    SpannableString str = new SpannableString(" ad");
                    str.setSpan(imageSpan, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.tv_desc.append(str);

                    // Earlier children are removed so the container holds only the ad's own video
                    // view.
                    viewHolder.video_layout.removeAllViews();
                    viewHolder.video_layout.addView(adView);
                    // Multiplied by 1000 and cast to int for the progress bar maximum. For
                    // example, 15.5 becomes 15500.
                    int duration = (int) (ttDrawAd.getVideoDuration() * 1000);
                    viewHolder.pb_ad.setMax(duration);

                    // Close slides the detail card 1000 px to the left in 300 ms. Only when it has
                    // really reached -1000 does ll_ad_detail slide back to translation 0, undoing
                    // the layout that render()'s sequence produced.
                    viewHolder.iv_close.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        if (viewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                            viewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).start();
                            }
                        }
                    );

                    // The text label starts selected, while the button is only selected 5000 ms
                    // into render()'s animation.
                    viewHolder.tv_video_ad_action.setSelected(true);
                    // When the button text equals the view_detail string, " >" is appended to both
                    // the button and the text label.
                    if (context.getResources().getString(R.string.view_detail).equals(ttDrawAd.getButtonText())) {
                        viewHolder.btn_video_ad_action.setText(ttDrawAd.getButtonText() + " >");
                        viewHolder.tv_video_ad_action.setText(ttDrawAd.getButtonText() + " >");
                    } else {
                        viewHolder.btn_video_ad_action.setText(ttDrawAd.getButtonText());
                        viewHolder.tv_video_ad_action.setText(ttDrawAd.getButtonText());
                    }

                    // The container, button and text label are the click views, and creativeViews
                    // stays empty.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(viewHolder.layout_container_ad);
                    ArrayList<View> creativeViews = new ArrayList<>();
                    clickViews.add(viewHolder.btn_video_ad_action);
                    clickViews.add(viewHolder.tv_video_ad_action);
                    // Clicks are reported and forwarded only from onAdCreativeClick; onAdClicked
                    // does nothing. Show handling matches the other sources: notify, report show
                    // and exposure, preload for the slot.
                    ttDrawAd.registerViewForInteraction(viewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdEventReporter.reportShow(adInfo);
                            AdEventReporter.reportExposure(adInfo);
                            AdManager.getInstance().preloadDrawAdWf(adSlot);
                        }
                    });

                    // The video callbacks forward to videoListener and report pause, completion
                    // and errors as on the "gdt" path. This layout has no countdown.
                    ttDrawAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            AdEventReporter.reportError(adInfo.reportId, "tt", 60009,
                                    errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdEventReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }
                    });

                    // interaction type 4 is an app download ad
                    if (ttDrawAd.getInteractionType() == 4) {
                        // The two flags belong to this listener instance, so download start and
                        // finish are each reported at most once however often the callbacks fire.
                        // Finish also records the download under adInfo.packageName when adInfo
                        // exists.
                        ttDrawAd.setDownloadListener(new TTAppDownloadListener() {
                            private boolean activeReported = false, finishedReported = false;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!activeReported) {
                                    AdEventReporter.reportDownloadStart(adInfo);
                                    activeReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!finishedReported) {
                                    AdEventReporter.reportDownloadFinish(adInfo);
                                    if (adInfo != null)
                                        AdStatRecorder.recordDownload(adInfo.packageName, adInfo);
                                    finishedReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                }
            } else {
                // Compact layout for scenes 1, 2 and 3. The scene decides the container's
                // visibility, the countdown and the description text.
                if (ttDrawAd != null) {
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawAd.setCanInterruptVideoPlay(true);
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(view);
                    // Scene 3 hides the info container until the exposure slide-in below, and
                    // scenes 1 and 2 show it at once.
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    } else{
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    View adView = ttDrawAd.getAdView();
                    ttDrawAd.setCanInterruptVideoPlay(true);
                    if (ttDrawAd.getVideoCoverImage() != null && ttDrawAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(ttDrawAd.getTitle());
                    // The action label reads download for interaction type 4 and landing for any
                    // other type.
                    ttViewHolder.ad_action.setText(ttDrawAd.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                    // Scene 1 shows the ad_draw_reward_desc text and shows the countdown only with
                    // a positive duration. Scenes 2 and 3 show the title and hide the countdown.
                    if (scene == 1) {
                        if (adInfo != null && adInfo.videoDuration > 0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));

                    }else{
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttDrawAd.getTitle());
                    }

                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(ttViewHolder.layout_container_ad);
                    ArrayList<View> creativeViews = new ArrayList<>();
                    // Ads other than type 4 add the title strip to the click views. Type 4 ads
                    // instead get a confirmation dialog on the title, whose download button clicks
                    // layoutAction.
                    if (ttDrawAd.getInteractionType() != 4) {
                        clickViews.add(ttViewHolder.layoutTitle);
                    }else {
                        // Captured in a final local so the click handler still reads this ad's
                        // interaction type after release() nulls the field.
                        final TTDrawFeedAd titleAd = ttDrawAd;
                        ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                                Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                    @Override
                                    public void onCancel() {
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onCancel();
                                        }
                                    }

                                    @Override
                                    public void onDownload() {
                                        ttViewHolder.layoutAction.performClick();
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onDownload();
                                        }
                                    }
                                }, adInfo);

                                if (customItemClickListener != null) {
                                    customItemClickListener.onTitleClick(titleAd.getInteractionType());
                                }
                                if (UnionActivityUtils.getInstance().getCurrentActivity() != null) {
                                    if (!UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            }
                        });
                    }
                    // layoutAction is registered in every case, so the dialog's simulated click
                    // reaches the ad's own click handling.
                    clickViews.add(ttViewHolder.layoutAction);
                    ttDrawAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        // Exposure is handled as on the "gdt" path: notify, report show and
                        // exposure, preload for the slot, and for scene 3 show the info container
                        // and slide it in after 3000 + 500 ms.
                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow(null, 0);
                            }

                            AdEventReporter.reportShow(adInfo);
                            AdEventReporter.reportExposure(adInfo);
                            AdManager.getInstance().preloadDrawAdWf(adSlot);

                            final RelativeLayout adInfoContainer = ttViewHolder != null ? ttViewHolder.adInfoContainer : null;
                            if (adInfoContainer != null) {
                                try {
                                    if (scene == 3) {
                                        adInfoContainer.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adInfoContainer != null) {
                                                    // 创建平移动画
                                                    final TranslateAnimation animation = new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF, 0f,
                                                            Animation.RELATIVE_TO_SELF, 0f,
                                                            Animation.RELATIVE_TO_SELF, 1.0f,
                                                            Animation.RELATIVE_TO_SELF, 0f);
                                                    animation.setDuration(400); // 设置动画持续时间
                                                    adInfoContainer.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // 强制发生动画: 延迟后重置可见性并保持动画从初始到终止位置
                                                            adInfoContainer.setVisibility(View.VISIBLE);
                                                            adInfoContainer.startAnimation(animation);
                                                        }
                                                    }, 500);

                                                }
                                            }
                                        }, 3000);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });

                    ttDrawAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            AdEventReporter.reportError(adInfo.reportId, "tt", 60009,
                                    errorCode + ":" + extraCode);
                        }

                        // Records the play start and, in scene 1 with a known duration, restarts
                        // the shared countdown from the full duration, cancelling any running
                        // timer first.
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                            if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }

                                remainingTime = (long) adInfo.videoDuration;
                                // Every tick subtracts 1000 from remainingTime and shows whole
                                // seconds left, for example "14s" at 14850 ms. Label errors are
                                // swallowed.
                                countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            remainingTime -= 1000;
                                            if (millisUntilFinished < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ttViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                            }
                                        } catch (Exception e) {

                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                countDownTimer.start();
                            }
                        }

                        // Reports watched time and cancels the shared countdown.
                        // onVideoAdContinuePlay below only notifies the listener, so on this path
                        // the countdown is not rebuilt after a pause.
                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdEventReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }
                    });

                    // Download reporting for type 4 ads works as in the default-scene listener,
                    // once each for start and finish.
                    if (ttDrawAd.getInteractionType() == 4) {
                        ttDrawAd.setDownloadListener(new TTAppDownloadListener() {
                            private boolean activeReported = false, finishedReported = false;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!activeReported) {
                                    AdEventReporter.reportDownloadStart(adInfo);
                                    activeReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!finishedReported) {
                                    AdEventReporter.reportDownloadFinish(adInfo);
                                    if (adInfo != null)
                                        AdStatRecorder.recordDownload(adInfo.packageName, adInfo);
                                    finishedReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                    // The ad's video view is attached last, after every listener has been set,
                    // replacing anything already in the container.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(adView);
                }
            }
            // Both tt native layouts end here. The built view is kept for getDrawView and handed
            // straight to the caller with size 0×0.
            drawView = view;
            adInteractionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        // The "gdt" view is built synchronously, and success is reported even if binding inside
        // createGdtView failed and was only logged.
        if ("gdt".equalsIgnoreCase(source) && gdtAdData != null) {
            drawView = createGdtView(gdtAdData);
            adInteractionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        // Express rendering is asynchronous. render() at the end of this branch starts it, and
        // success or failure comes back through the express listener, which forwards to the stored
        // field rather than to the argument.
        if ("tt".equalsIgnoreCase(source) && expressAd != null) {

            expressAd.setCanInterruptVideoPlay(true);
            // Click and show pass on the view and type that the ad reports, where the native paths
            // pass null and 0.
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view, type);
                    }
                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, type);
                    }
                    AdEventReporter.reportShow(adInfo);
                    AdEventReporter.reportExposure(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });
            // Video callbacks forward to videoListener and report pause time, completion and
            // errors under code 60009. onClickRetry does nothing.
            expressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (videoListener != null) {
                        videoListener.onVideoError(errorCode, extraCode);
                    }
                    AdEventReporter.reportError(adInfo.reportId, "tt", 60009,
                            errorCode + ":" + extraCode);
                }

                @Override
                public void onVideoAdStartPlay() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (videoListener != null) {
                        videoListener.onProgressUpdate(current, duration);
                    }
                }
            });

            // For download ads, start and finish are each reported at most once through this
            // listener's own flags, and finish also records the package.
            if (expressAd.getInteractionType() == 4) {
                expressAd.setDownloadListener(new TTAppDownloadListener() {
                    private boolean activeReported = false, finishedReported = false;

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!activeReported) {
                            AdEventReporter.reportDownloadStart(adInfo);
                            activeReported = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!finishedReported) {
                            AdEventReporter.reportDownloadFinish(adInfo);
                            if (adInfo != null)
                                AdStatRecorder.recordDownload(adInfo.packageName, adInfo);
                            finishedReported = true;
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }
            // No view is stored on this path; getDrawView asks expressAd for its express view
            // instead.
            expressAd.render();
            return;
        }

        // The caller hears of success at once, with the ad's view for the current activity, the
        // screen width in dp and the height from UIUtils. This happens before the ad's listener is
        // attached, and only when adInteractionListener is non-null.
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            if (adInteractionListener != null) {
                float screenWidthDp = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                adInteractionListener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()),
                        screenWidthDp, height);
            }
            // Clicks and shows are forwarded with no view and type 0, then reported, and a show
            // also calls preloadDrawAdWf for the slot.
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null, 0);
                    }
                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }
                    AdEventReporter.reportShow(adInfo);
                    AdEventReporter.reportExposure(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);

                }

                // Records the play start and, in scene 1 with a known duration, restarts the
                // shared countdown from the full duration. The tick updates ksViewHolder's label
                // inside a try, so a failure there only skips the label.
                @Override
                public void onVideoPlayStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoPlayStart");

                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                        remainingTime = (long) adInfo.videoDuration;
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                // Reports watched time as now minus playStartTime, clears it and cancels the
                // countdown. remainingTime keeps the time left for the resume handler.
                @Override
                public void onVideoPlayPause() {
                    BLogger.d("UAD_LOG", "onVideoPlayPause");
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                // Rebuilds the countdown from remainingTime, only in scene 1 with adInfo present
                // and time left. Any timer still in the shared field is cancelled first.
                @Override
                public void onVideoPlayResume() {
                    BLogger.d("UAD_LOG", "onVideoPlayResume");
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    if (scene == 1 && adInfo != null && remainingTime > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                // On completion this path reports and notifies but does not touch the countdown
                // label.
                @Override
                public void onVideoPlayEnd() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                // The error callback carries no codes, so the fixed pair 403, 403 is forwarded and
                // reported as "403:403" under 60009.
                @Override
                public void onVideoPlayError() {
                    if (videoListener != null) {
                        videoListener.onVideoError(403, 403);
                    }
                    AdEventReporter.reportError(adInfo.reportId, "ks", 60009,
                            "403:403");
                }
            });
        }
    }

    /**
     * Starts the ad after binding. "adx" posts startVideo to the main looper, and the tt native
     * default scene (re)starts the detail animation. Every other source and scene does nothing
     * here. For the tt default scene, setInteractionListener must have run first, because it
     * creates viewHolder.
     */
    @Override
    public final void render() {
        if ("adx".equalsIgnoreCase(source) && liquidDrawAd != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    liquidDrawAd.startVideo();
                }
            });
            return;
        }

        if ("tt".equalsIgnoreCase(source) && ttDrawAd != null) {

            // The tt native scenes 1, 2 and 3 have no detail animation, so only the default scene
            // does anything before the return.
            if (scene != 1 && scene != 2 && scene != 3) {
                if (detailAnimator != null) {
                    detailAnimator.cancel();
                    detailAnimator = null;
                }

                // Each call first resets the start state: button hidden and unselected, detail
                // card hidden and parked at -1000 px, ll_ad_detail at 0, and old view animations
                // cleared. Calling render again therefore replays the whole sequence.
                viewHolder.btn_video_ad_action.setVisibility(View.GONE);
                viewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                viewHolder.rl_ad_detail_card.setTranslationX(-1000);
                viewHolder.rl_ad_detail_card.clearAnimation();
                viewHolder.ll_ad_detail.setTranslationX(0);
                viewHolder.ll_ad_detail.clearAnimation();
                viewHolder.btn_video_ad_action.setSelected(false);
                // Loads the animator from draw_video_detail_anim, using the context from
                // AdTool.getAdTool(), and targets it at ll_ad_detail.
                detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                detailAnimator.setTarget(viewHolder.ll_ad_detail);
                detailAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // A Handler with no Looper binds to the calling thread's looper. This
                        // callback must therefore run on a looper thread, which the animator's
                        // callbacks do. The button appears 3000 ms after the detail animation
                        // starts and is marked selected at 5000 ms, unless release() has dropped
                        // the views by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder == null) {
                                    return;
                                }
                                viewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                            }
                        }, 3000);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder == null) {
                                    return;
                                }
                                viewHolder.btn_video_ad_action.setSelected(true);
                            }
                        }, 5000);
                    }

                    // When the detail animation ends, the card becomes visible and slides from
                    // -1000 px back to 0 over 300 ms; not once release() has dropped the views,
                    // as its cancel also ends the animation.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (viewHolder == null) {
                            return;
                        }
                        viewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                        viewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                detailAnimator.start();
            }

            return;
        }
    }

    /**
     * "adx", express and "ks" ask their ad for a view on every call. tt native and "gdt" return
     * the view built by setInteractionListener, so they return null before binding or after
     * release(). The method returns null when no branch matches.
     */
    @Override
    public final View getDrawView() {

        if ("adx".equalsIgnoreCase(source) && liquidDrawAd != null) {
            return liquidDrawAd.getView();
        }

        if ("tt".equalsIgnoreCase(source) && ttDrawAd != null) {
            return drawView;
        }

        if ("tt".equalsIgnoreCase(source) && expressAd != null) {
            return expressAd.getExpressAdView();
        }

        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }

        if ("gdt".equalsIgnoreCase(source) && gdtAdData != null) {
            return drawView;
        }

        return null;
    }

    /**
     * Returns adInfo.source, not the internal source tag, so the value depends on whatever AdInfo
     * is set; it is null without one.
     */
    @Override
    public final String source() {
        if (adInfo != null) {
            return adInfo.source;
        }
        return null;
    }

    /**
     * Later callbacks and getters read the field when they run, so the replacement affects every
     * report made after this call.
     */
    @Override
    public final void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public final AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public final void setVideoListener(UnionDrawVideoAd.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Only the "gdt" ad is resumed; every other source ignores this call.
     */
    @Override
    public final void resume() {
        if (gdtAdData != null) {
            gdtAdData.resume();
        }
    }

    /**
     * Destroys the "adx" and express ads and only drops the references to the tt native and "ks"
     * ads. It also drops the views, cancels the detail animation and the shared static timer, even
     * one another instance started, and clears all three listeners.
     */
    @Override
    public final void release() {
        if (liquidDrawAd != null) {
            liquidDrawAd.destroy();
            liquidDrawAd = null;
        }

        if (ttDrawAd != null) {
            ttDrawAd = null;
        }

        // The express reference is kept after destroy(), so getDrawView still reaches it.
        if (expressAd != null) {
            expressAd.destroy();
        }

        if (ksDrawAd != null) {
            ksDrawAd = null;
        }

        viewHolder = null;
        gdtViewHolder = null;
        drawView = null;
        if (detailAnimator != null) {
            detailAnimator.cancel();
            detailAnimator = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

    /**
     * Destroys the "gdt" data, and the tt native ad only while the reference is still set. Because
     * release() nulls ttDrawAd, calling release() first means the tt ad is skipped here.
     */
    @Override
    public final void destroy() {
        if (gdtAdData != null) {
            gdtAdData.destroy();
        }

        if (ttDrawAd != null) {
            ttDrawAd.destroy();
        }
    }

    /**
     * "adx" takes the id from its ad, and the other sources take adInfo.id. It returns "" when no
     * branch matches, for example when adInfo is null or the "adx" ad has been released.
     */
    @Override
    public final String getId() {
        if ("adx".equalsIgnoreCase(source) && liquidDrawAd != null) {
            return liquidDrawAd.getId();
        }

        if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }

        if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }

        if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }
        return "";
    }

    /**
     * Titles come from the same places as getId, with "" as the fallback.
     */
    @Override
    public final String getTitle() {
        if ("adx".equalsIgnoreCase(source) && liquidDrawAd != null) {
            return liquidDrawAd.getTitle();
        }

        if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }

        if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }

        if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }
        return "";
    }

    /**
     * adInfo.videoDuration is in milliseconds and is returned in seconds, so 15000 gives 15.0.
     * "adx" returns its ad's getDuration without conversion. The result is 0 when no branch
     * matches.
     */
    @Override
    public final double getVideoDuration() {
        if ("adx".equalsIgnoreCase(source) && liquidDrawAd != null) {
            return liquidDrawAd.getDuration();
        }

        if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }

        if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }

        if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }

        return 0;
    }


    /**
     * Returns the whole seconds since construction as a string, so an age of 65,400 ms gives "65".
     */
    @Override
    public final String getCacheTime() {
        return (System.currentTimeMillis() - createTime) / 1000 + "";
    }

    /**
     * Returns -1 when no AdInfo is set, otherwise the stored proType.
     */
    @Override
    public final int getProType() {
        if (adInfo == null) {
            return -1;
        }
        return adInfo.proType;
    }

    /**
     * Returns "0" when no AdInfo is set, otherwise adInfo.cpm, which may itself be null.
     */
    @Override
    public final String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        }
        return "0";
    }

    /**
     * Returns "" when no AdInfo is set, otherwise adInfo.wfSort.
     */
    @Override
    public final String getWfSort() {
        if (adInfo == null) {
            return "";
        }
        return adInfo.wfSort;
    }

    /**
     * Used only by the title-click download dialogs, which read the field when clicked, so it can
     * be set before or after binding.
     */
    @Override
    public final void setCustomItemClickListener(UnionDrawVideoAd.CustomItemClickListener customItemClickListener) {
        this.customItemClickListener = customItemClickListener;
    }
}
