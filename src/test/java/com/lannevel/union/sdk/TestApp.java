/*
 * Two parts share this class. The static members run one HttpServer, shared by every test in the
 * JVM, and let tests wait for or count report queries. The instance members implement all three
 * UnionDrawVideoAd listeners, turn each callback into a short string in events, and keep the
 * rendered view for the test to attach. reportUrl must be called before the SDK reports, since it
 * both starts the server and supplies the address passed to AdUnionTool.init.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;

/**
 * The app's part in the tests: records each callback the app gets, and runs a report server on a
 * free loopback port that keeps the query of each report it gets.
 */
public class TestApp implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.VideoListener,
        UnionDrawVideoAd.CustomItemClickListener {
    /**
     * Written on the server's handler thread and read on the test thread, hence the copy-on-write
     * list. It is never cleared, so tests tell their reports apart by ad id.
     */
    private static final List<String> REPORTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    public final List<String> events = new ArrayList<>();
    public View rendered;

    public static synchronized String reportUrl() throws IOException {
        if (server == null) {
            // Port 0 takes a free port, bound to loopback only. The method is synchronized so the
            // server starts just once.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // getQuery returns the decoded query, so tests can match plain values such as
                // "msg=3:7" even though the SDK sends them encoded.
                REPORTS.add(exchange.getRequestURI().getQuery());
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    /**
     * Waits up to 5 s for a report whose query holds every part.
     */
    public static String awaitReport(String... parts) throws InterruptedException {
        // 250 polls of 20 ms make up the 5 s.
        for (int i = 0; i < 250; i++) {
            for (String report : REPORTS) {
                if (countOf(report, parts) == parts.length) {
                    return report;
                }
            }
            Thread.sleep(20);
        }
        fail("no report with " + Arrays.toString(parts) + " in " + REPORTS);
        return null;
    }

    public static long countReports(String... parts) {
        // Counts only what has already arrived. Call it after awaitReport on a report queued
        // later, since reports are sent one at a time in order.
        return REPORTS.stream().filter(report -> countOf(report, parts) == parts.length).count();
    }

    private static long countOf(String report, String[] parts) {
        // These are plain substring tests, which is why callers wrap values in separators such as
        // "&id=events&".
        return Arrays.stream(parts).filter(report::contains).count();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        rendered = view;
        events.add("render " + width + "x" + height);
    }

    @Override
    public void onAdShow(View view, int type) {
        events.add("show");
    }

    @Override
    public void onAdClick(View view, int type) {
        events.add("click");
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        events.add("fail " + code);
    }

    @Override
    public void onVideoLoad() {
        events.add("load");
    }

    @Override
    public void onVideoError(int errorCode, int extraCode) {
        events.add("error " + errorCode + "," + extraCode);
    }

    @Override
    public void onVideoAdStartPlay() {
        events.add("start");
    }

    @Override
    public void onVideoAdPaused() {
        events.add("pause");
    }

    @Override
    public void onVideoAdContinuePlay() {
        events.add("resume");
    }

    @Override
    public void onVideoAdComplete() {
        events.add("complete");
    }

    @Override
    public void onProgressUpdate(long current, long duration) {
        events.add("progress " + current + "/" + duration);
    }

    @Override
    public void onTitleClick(int type) {
        events.add("title " + type);
    }

    @Override
    public void onCancel() {
        events.add("cancel");
    }

    @Override
    public void onDownload() {
        events.add("download");
    }
}
