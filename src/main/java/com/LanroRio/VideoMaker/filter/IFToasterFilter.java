/*
 * Contrast 1.25, vignette 0.6, red up to 1.2 and blue down to 0.8.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Burnt orange with dark corners. */
public class IFToasterFilter extends IFBaseFilter {
    public IFToasterFilter(Context context) {
        super(1.2f, 1.25f, 0.6f, 1.2f, 0.95f, 0.8f, 0.06f, 0f, 0f);
    }
}
