/*
 * Blue multiplied by 0.85, equal 0.08 lifts on red and green, vignette 0.2.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Washed-out yellow. */
public class IFWaldenFilter extends IFBaseFilter {
    public IFWaldenFilter(Context context) {
        super(0.85f, 0.9f, 0.2f, 1f, 1f, 0.85f, 0.08f, 0.08f, 0.02f);
    }
}
