// Stand-in for the KS ad SDK, which no registry serves: only what the project calls.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads draw ads by position id. It serves the ads that the host's part handed it for that id,
 * each once, else it answers no fill.
 */
public final class KsLoadManager {
    private static final Map<String, List<KsDrawAd>> FILLS = new HashMap<>();

    public interface DrawAdListener {
        void onError(int code, String message);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public static void fill(String posId, KsDrawAd ad) {
        FILLS.computeIfAbsent(posId, k -> new ArrayList<>()).add(ad);
    }

    /**
     * Answers at once on the caller's thread; the real SDK answers after a network request.
     */
    public static void loadDrawAd(String posId, DrawAdListener listener) {
        List<KsDrawAd> ads = FILLS.remove(posId);
        if (ads == null) {
            listener.onError(40003, "no fill");
        } else {
            listener.onDrawAdLoad(ads);
        }
    }
}
