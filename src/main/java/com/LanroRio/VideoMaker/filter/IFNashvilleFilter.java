/*
 * Contrast 0.85, no vignette, lifts of 0.08, 0.04 and 0.1 tinting the shadows.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Faded peach and pink. */
public class IFNashvilleFilter extends IFBaseFilter {
    public IFNashvilleFilter(Context context) {
        super(1.1f, 0.85f, 0f, 1.1f, 0.95f, 0.9f, 0.08f, 0.04f, 0.1f);
    }
}
