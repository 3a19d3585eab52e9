/*
 * Red multiplied by 1.25 and blue by 0.75, a small red lift, vignette 0.2.
 */
package com.LanroRio.VideoMaker.filter;

import android.content.Context;

/** A strong orange glow. */
public class IFLordKelvinFilter extends IFBaseFilter {
    public IFLordKelvinFilter(Context context) {
        super(1.2f, 1.1f, 0.2f, 1.25f, 1.05f, 0.75f, 0.05f, 0.02f, 0f);
    }
}
