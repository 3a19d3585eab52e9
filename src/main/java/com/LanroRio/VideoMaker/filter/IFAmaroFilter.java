/*
 * Saturation and contrast 1.1, vignette 0.3, red and green up 5 percent, blue down 5 percent, lift
 * 0.05.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Bright and a little warm, with soft dark corners. */
public class IFAmaroFilter extends IFBaseFilter {
    public IFAmaroFilter(Context context) {
        super(1.1f, 1.1f, 0.3f, 1.05f, 1.05f, 0.95f, 0.05f, 0.05f, 0.05f);
    }
}
