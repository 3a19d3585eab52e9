/*
 * Lower saturation, blue multiplied by 1.15 and red by 0.9, vignette 0.3.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Cool and bluish. */
public class IFHudsonFilter extends IFBaseFilter {
    public IFHudsonFilter(Context context) {
        super(0.9f, 1.1f, 0.3f, 0.9f, 1f, 1.15f, 0f, 0.02f, 0.06f);
    }
}
