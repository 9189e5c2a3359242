/*
 * Writes through the context that AdUnionTool.init stored, so init must have run before the first
 * download is recorded.
 */
package com.lannevel.union.sdk.stat;

import android.content.Context;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.draw.AdInfo;

public final class AdStatRecorder {
    /**
     * The SDK's SharedPreferences file of downloads: package name to "id,source" of the ad.
     */
    public static final String DOWNLOADS = "union_sdk_downloads";

    /**
     * Keeps the downloaded package with the ad's id and source, so that a later install can be
     * tied to the ad.
     */
    public static void recordDownload(String packageName, AdInfo adInfo) {
        // apply writes in the background. A second download of the same package overwrites the
        // first: ad "download" from "tt" stores "download,tt".
        AdUnionTool.getAdTool().getContext().getSharedPreferences(DOWNLOADS, Context.MODE_PRIVATE)
                .edit().putString(packageName, adInfo.id + "," + adInfo.source).apply();
    }
}
