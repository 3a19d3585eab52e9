/*
 * Saturation and contrast 1.3, vignette 0.5, blue cut to 0.85, no lift.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Strong contrast and colour, warm, dark corners. */
public class IFHefeFilter extends IFBaseFilter {
    public IFHefeFilter(Context context) {
        super(1.3f, 1.3f, 0.5f, 1.1f, 1f, 0.85f, 0f, 0f, 0f);
    }
}
