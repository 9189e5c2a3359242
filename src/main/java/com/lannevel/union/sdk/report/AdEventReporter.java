/*
 * Each public method fixes an event name and hands it to report. report builds the query with
 * append from the AdInfo fields plus any extra name and value pairs, reads the report address from
 * AdUnionTool at call time, and queues the GET on SENDER. reportError passes no AdInfo, so its ad
 * fields come only from its own pairs.
 */
package com.lannevel.union.sdk.report;

import android.net.Uri;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.draw.AdInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each ad event to the union report server, at the address given to AdUnionTool.init, as
 * one HTTP GET: the event's name, the ad's id, source, report id, cpm and wf sort, and the
 * event's own values. Reports go out off the calling thread, one at a time; a failed send is
 * logged and never reaches the caller.
 */
public final class AdEventReporter {
    /**
     * A single thread with an unbounded queue: reports leave in call order, and each waits for the
     * previous response or timeout.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void reportShow(AdInfo adInfo) {
        report("show", adInfo);
    }

    public static void reportExposure(AdInfo adInfo) {
        report("exposure", adInfo);
    }

    public static void reportClick(AdInfo adInfo) {
        report("click", adInfo);
    }

    public static void reportVideoComplete(AdInfo adInfo) {
        report("video_complete", adInfo);
    }

    public static void reportDownloadStart(AdInfo adInfo) {
        report("download_start", adInfo);
    }

    public static void reportDownloadFinish(AdInfo adInfo) {
        report("download_finish", adInfo);
    }

    public static void reportVideoPause(AdInfo adInfo, long playedMs) {
        report("video_pause", adInfo, "played", String.valueOf(playedMs));
    }

    public static void reportError(String reportId, String source, int code, String msg) {
        // code and msg go out as text; a null reportId, source or msg is dropped by append.
        report("error", null, "reportId", reportId, "source", source, "code", String.valueOf(code), "msg", msg);
    }

    /**
     * pairs holds names and values in turn; null values are left out.
     */
    private static void report(final String event, AdInfo adInfo, String... pairs) {
        final StringBuilder query = new StringBuilder("event=").append(event);
        if (adInfo != null) {
            append(query, "id", adInfo.id, "source", adInfo.source, "reportId", adInfo.reportId,
                    "cpm", adInfo.cpm, "wfSort", adInfo.wfSort);
        }
        append(query, pairs);
        // Before init the address is null, so the URL reads "null?event=...". new URL rejects
        // that, and run logs the exception.
        final String url = AdUnionTool.getAdTool().getReportUrl() + "?" + query;
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // getResponseCode sends the request and waits for the status; nothing past the
                    // headers is read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        BLogger.d("UAD_LOG", "report " + event + " answered " + code);
                    }
                } catch (Exception e) {
                    BLogger.d("UAD_LOG", "report " + event + " failed: " + e);
                }
            }
        });
    }

    private static void append(StringBuilder query, String... pairs) {
        // The loop stops before an unpaired trailing name. Names go in as given and only values
        // are encoded, so ("played", "2000") adds "&played=2000".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                query.append('&').append(pairs[i]).append('=').append(Uri.encode(pairs[i + 1]));
            }
        }
    }
}
