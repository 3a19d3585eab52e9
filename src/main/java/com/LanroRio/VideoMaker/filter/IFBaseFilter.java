/*
 * Every subclass differs only in the nine floats it passes in. Each step works in 0 to 1 colour
 * space; the final clamp pulls lifted or stretched values back inside it and leaves alpha as it
 * is.
 */
package com.LanroRio.VideoMaker.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One colour look in a single fragment shader: saturation, contrast around mid grey, a per-channel
 * multiply and lift, then a darkening towards the corners. The numbers are baked into the shader,
 * so the filter re-initialises cleanly after each destroy.
 */
public class IFBaseFilter extends GPUImageFilter {

    IFBaseFilter(float saturation, float contrast, float vignette,
                 float r, float g, float b, float liftR, float liftG, float liftB) {
        // Java writes each float with a decimal point (0f becomes 0.0), which GLSL needs for a
        // float literal. Vignette example: at a corner the distance is about 0.707, giving a
        // smoothstep of about 0.97, so vignette 0.5 keeps about 51 percent brightness; within 0.3
        // of the centre, brightness stays 100 percent.
        super(NO_FILTER_VERTEX_SHADER, ""
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "  lowp vec4 t = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  mediump vec3 c = mix(vec3(dot(t.rgb, vec3(0.299, 0.587, 0.114))), t.rgb, " + saturation + ");\n"
                + "  c = (c - 0.5) * " + contrast + " + 0.5;\n"
                + "  c = c * vec3(" + r + ", " + g + ", " + b + ") + vec3(" + liftR + ", " + liftG + ", " + liftB + ");\n"
                + "  c *= 1.0 - " + vignette + " * smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
                + "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), t.a);\n"
                + "}\n");
    }
}
