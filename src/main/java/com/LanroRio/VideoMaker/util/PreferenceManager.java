/*
 * Plain static fields rather than stored preferences, so every value goes back to its default when
 * the process ends. backColor has only a getter and stays black.
 */
package com.LanroRio.VideoMaker.util;

import android.graphics.Color;

/**
 * The app's settings, kept for the run: whether a music track is chosen, the pick-order
 * counter, and the slides' background colour.
 */
public class PreferenceManager {
    private static boolean isMusic;
    private static int counter;
    private static int backColor = Color.BLACK;

    public static boolean getisMusic() {
        return isMusic;
    }

    public static void setisMusic(boolean music) {
        isMusic = music;
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int count) {
        counter = count;
    }

    public static int getBackColor() {
        return backColor;
    }
}
