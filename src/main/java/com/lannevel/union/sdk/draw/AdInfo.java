/*
 * A plain mutable record. AdManager fills one per load by copying the waterfall entry's fields and
 * adding what the network returns, and the reports and getters read it.
 */
package com.lannevel.union.sdk.draw;

/**
 * What the SDK knows of one ad: the waterfall entry it came from and what its network gave.
 */
public class AdInfo {
    public String id;
    public String title;
    public String source;
    public String cpm;
    public String wfSort;
    public String reportId;
    public String appName;
    public String iconUrl;
    public String packageName;
    public int proType;
    /**
     * Milliseconds.
     */
    public double videoDuration;
    /**
     * Milliseconds; 0 keeps the default of 20 minutes.
     */
    public long validTime;
}
