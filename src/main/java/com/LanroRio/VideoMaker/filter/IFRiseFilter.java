/*
 * Mild settings: saturation 0.95, contrast 0.9, vignette 0.15, small warm lifts.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Soft and warm. */
public class IFRiseFilter extends IFBaseFilter {
    public IFRiseFilter(Context context) {
        super(0.95f, 0.9f, 0.15f, 1.08f, 1.02f, 0.92f, 0.06f, 0.04f, 0.02f);
    }
}
