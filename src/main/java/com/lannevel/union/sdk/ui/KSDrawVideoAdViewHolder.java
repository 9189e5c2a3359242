/*
 * Holds one view field and has no constructor that fills it.
 */
package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/**
 * The KS countdown label. KS draws its own view, so nothing creates this holder.
 */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
