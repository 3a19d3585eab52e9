/*
 * Slightly more saturation, less contrast, no vignette, shadows lifted on every channel.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Faded, with a pink cast. */
public class IF1977Filter extends IFBaseFilter {
    public IF1977Filter(Context context) {
        super(1.1f, 0.9f, 0f, 1.1f, 0.95f, 1f, 0.06f, 0.02f, 0.04f);
    }
}
