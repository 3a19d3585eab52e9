/*
 * Near-neutral saturation and contrast, red raised, blue lowered, small lifts, no vignette.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** Warm and slightly faded. */
public class IFValenciaFilter extends IFBaseFilter {
    public IFValenciaFilter(Context context) {
        super(1.05f, 0.95f, 0f, 1.08f, 1.02f, 0.9f, 0.04f, 0.03f, 0f);
    }
}
