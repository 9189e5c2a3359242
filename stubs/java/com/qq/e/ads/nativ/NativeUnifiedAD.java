// Stand-in for the GDT ad SDK, which no registry serves: only what the project calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads native ads for a position id. It serves the ads that the host's part handed it for that
 * id, each once, else it answers no fill.
 */
public class NativeUnifiedAD {
    private static final Map<String, List<NativeUnifiedADData>> FILLS = new HashMap<>();
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public static void fill(String posId, NativeUnifiedADData ad) {
        FILLS.computeIfAbsent(posId, k -> new ArrayList<>()).add(ad);
    }

    /**
     * Serves at most count ads.
     */
    public void loadData(int count) {
        // Calls back at once on the caller's thread, where the real SDK answers after a network
        // request.
        List<NativeUnifiedADData> ads = FILLS.get(posId);
        if (ads == null || ads.isEmpty()) {
            listener.onNoAD(new AdError(5004, "no fill"));
            return;
        }
        List<NativeUnifiedADData> served = new ArrayList<>(ads.subList(0, Math.min(count, ads.size())));
        ads.removeAll(served);
        listener.onADLoaded(served);
    }
}
