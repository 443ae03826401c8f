/*
 * Keeps the last-read display size in two static fields. Every getter re-reads the metrics first,
 * so the values follow rotation and no separate initialize call is needed.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, read from the display metrics. Text sizes across the app are pixel
 * fractions of the text-size unit, which is the screen height in pixels: on a screen 2000 px high a
 * size of 0.025 units is 50 px.
 */
public class ScreenUtils {

    private static int screenWidth;
    private static int screenHeight;

    /**
     * Reads the current width and height of the screen.
     */
    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        initialize(context);
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        initialize(context);
        return screenHeight;
    }

    /**
     * The text-size unit: the screen height in pixels.
     */
    public static double getScreenUnit(Context context) {
        // Returned as a double so callers can multiply it by a fraction: 0.025 of a 1920 px high
        // screen gives 48 px.
        return getScreenHeight(context);
    }
}
