/*
 * Saturation and contrast 1.3, with blue scaled to 0.8 yet lifted by 0.08 in the shadows.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Cross-processed: hard contrast, yellow-green light, blue shadows. */
public class IFXprollFilter extends IFBaseFilter {
    public IFXprollFilter(Context context) {
        super(1.3f, 1.3f, 0.3f, 1.05f, 1.1f, 0.8f, 0f, 0f, 0.08f);
    }
}
