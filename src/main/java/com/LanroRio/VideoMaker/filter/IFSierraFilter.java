/*
 * Saturation 0.85, contrast 0.8 and lifts up to 0.1 flatten the tones; vignette 0.2.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Soft and faded. */
public class IFSierraFilter extends IFBaseFilter {
    public IFSierraFilter(Context context) {
        super(0.85f, 0.8f, 0.2f, 1.04f, 1f, 0.96f, 0.1f, 0.08f, 0.06f);
    }
}
