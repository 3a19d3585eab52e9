/*
 * Saturation 1.4, contrast 1.3 and a 0.7 vignette, with no lift.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Vivid colour, hard contrast, deep dark corners. */
public class IFLomoFilter extends IFBaseFilter {
    public IFLomoFilter(Context context) {
        super(1.4f, 1.3f, 0.7f, 1.05f, 1.05f, 0.95f, 0f, 0f, 0f);
    }
}
