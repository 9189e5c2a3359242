/*
 * Holds the SDK-wide state that other classes read through the single instance: the application
 * context and the report address, both null until init sets them. init must run before any report
 * or download record, because AdEventReporter builds each URL from getReportUrl and AdStatRecorder
 * writes through getContext.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The SDK's entry. init() is called once by the app before any ad is loaded.
 */
public final class AdUnionTool {
    private static final AdUnionTool INSTANCE = new AdUnionTool();
    private Context context;
    private String reportUrl;

    public static AdUnionTool getAdTool() {
        return INSTANCE;
    }

    /**
     * Keeps the application context, starts the ADX SDK with it and follows the app's
     * activities. reportUrl is the address of the union report server.
     */
    public void init(Context context, String reportUrl) {
        // The application context outlives any activity, and it is the object the Application cast
        // below relies on.
        this.context = context.getApplicationContext();
        this.reportUrl = reportUrl;
        AdTool.getAdTool().init(this.context);
        ((Application) this.context).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
    }

    public Context getContext() {
        return context;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
