// Stand-in for the TT ad SDK, which no registry serves: only what the project calls.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads draw feed ads by code id. It serves the ads that the host's part handed it for that code
 * id, each once, else it answers no fill.
 */
public final class TTAdNative {
    private static final Map<String, List<TTDrawFeedAd>> FILLS = new HashMap<>();

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public static void fill(String codeId, TTDrawFeedAd ad) {
        FILLS.computeIfAbsent(codeId, k -> new ArrayList<>()).add(ad);
    }

    /**
     * Answers at once from fill's table; the TT SDK instead requests ads over the network.
     */
    public static void loadDrawFeedAd(String codeId, DrawFeedAdListener listener) {
        List<TTDrawFeedAd> ads = FILLS.remove(codeId);
        if (ads == null) {
            listener.onError(20001, "no fill");
        } else {
            listener.onDrawFeedAdLoad(ads);
        }
    }
}
