/*
 * Pairs a scene number with the waterfall AdManager walks for it. No equals or hashCode is
 * defined, so AdManager's map tells slots apart by identity, not by content.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.draw.AdInfo;

import java.util.List;

/**
 * Where an ad shows: its scene and its waterfall, the entries tried in order, each with the
 * network's source and code id.
 */
public class UnionAdSlot {
    private final int scene;
    private final List<AdInfo> waterfall;

    public UnionAdSlot(int scene, List<AdInfo> waterfall) {
        this.scene = scene;
        this.waterfall = waterfall;
    }

    public int getScene() {
        return scene;
    }

    public List<AdInfo> getWaterfall() {
        return waterfall;
    }
}
