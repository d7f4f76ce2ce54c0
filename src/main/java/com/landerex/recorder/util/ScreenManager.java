/*
 * Keeps display metrics in static fields that init fills from an Activity's default display and
 * that static getters read back. dip2px converts dp to pixels with the stored density. Call init
 * before any getter or dip2px, since until then every field is zero.
 */
package com.landerex.recorder.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenManager {
    /**
     * 设备的像素密度
     */
    private static float density;
    /**
     * 屏幕宽度（像素）
     */
    private static int screenWidth;
    /**
     * 屏幕高度（像素）
     */
    private static int screenHeight;
    /**
     * 屏幕密度DPI
     */
    private static int densityDpi;

    /**
     * Reads the default display's metrics, then stores width, height, dpi and density through the
     * setters; the locals shadow the fields of the same names.
     */
    public static void init(Activity mActivity) {
        // 获取屏幕和设备分辨率
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        float density = dm.density;
        float scaledDensity = dm.scaledDensity;
        setDeviceDensity(density);
        setScreenWidth(screenWidth);
        setScreenHeight(screenHeight);
        setDensityDpi(densityDpi);
    }

    public static float getDeviceDensity() {
        return density;
    }

    public static void setDeviceDensity(float density) {
        ScreenManager.density = density;
    }

    /**
     * Reads the same field as getDeviceDensity, and both density setters write that one shared
     * field.
     */
    public static float getDensity() {
        return density;
    }

    public static void setDensity(float density) {
        ScreenManager.density = density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        ScreenManager.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        ScreenManager.screenHeight = screenHeight;
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static void setDensityDpi(int densityDpi) {
        ScreenManager.densityDpi = densityDpi;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 2.75 is
        // 13.75, plus 0.5 is 14.25, cast to 14.
        return (int) (dpValue * density + 0.5f);
    }

}
