/*
 * Saturation 0 mixes fully to the luma value, so all three channels match: grey.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Black and white. */
public class IFInkwellFilter extends IFBaseFilter {
    public IFInkwellFilter(Context context) {
        super(0f, 1.2f, 0f, 1f, 1f, 1f, 0f, 0f, 0f);
    }
}
