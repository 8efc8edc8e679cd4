/*
 * Static device helpers for screen and status bar sizes, dp/sp/pixel conversion, bitmap sample
 * size, a device identifier, launching another app and model checks. The conversion and identifier
 * helpers take resources and system services from the IApplication singleton. They need no Context
 * argument, but that instance must exist.
 */
package com.cn.taldedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cn.taldedex.IApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtil {
    /**
     * Get Screen Width
     *
     * @param context
     * @return Screen Width
     */
    public static int getScreenWidth(Activity context) {
        // A null activity gives 0 instead of an exception, so callers that divide by the width
        // must check for it.
        if (context == null) {
            return 0;
        }
        final DisplayMetrics dm = new DisplayMetrics();
        // The metrics are read into a fresh DisplayMetrics on each call; nothing is cached.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Get Screen Height
     *
     * @param context
     * @return Screen Height
     */
    public static int getScreenHeight(Activity context) {
        if (context == null) {
            return 0;
        }
        final DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取内部区域高度 = 应用区 - 状态栏
     *
     * @param mContext
     * @return
     */
    public static int getAppInnerHeight(Activity mContext) {
        // Unlike the size getters, this throws on a null activity. getStatusBarHeight returns 0 on
        // failure, and then the full display height is returned.
        int screenHeight = mContext.getWindowManager().getDefaultDisplay()
                .getHeight(); // 屏幕高度
        return screenHeight - getStatusBarHeight(mContext);
    }

    public static float getRawSize(int unit, float size) {
        Resources r = IApplication.getInstance().getResources();

        // Converts a value in any TypedValue unit to pixels. For example, COMPLEX_UNIT_DIP with 10
        // at density 2.0 gives 20.0.
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dip2px(float dpValue) {
        final float scale = IApplication.getInstance().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 11 dp at
        // density 1.5 is 16.5, plus 0.5 is 17.0, giving 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
    public static int px2dip(float pxValue) {
        final float scale = IApplication.getInstance().getResources()
                .getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        final float fontScale = IApplication.getInstance().getResources()
                .getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so sp results change with font size
        // settings.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = IApplication.getInstance().getResources()
                .getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取当前activity 中状态栏的高度
     *
     * @return
     */
    public static int getStatusBarHeight(Activity mContext) {
        int STATUS_BAR_HEIGHT = 0;

        if (STATUS_BAR_HEIGHT == 0) {
            try {
                // Reads the internal status_bar_height resource id by reflection and resolves it
                // against the activity's resources. Any failure is printed and leaves the result
                // at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                STATUS_BAR_HEIGHT = mContext.getResources()
                        .getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return STATUS_BAR_HEIGHT;
    }

    // 获取采样比例
    public static int calculateInSampleSize(int width, int height,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize = 1;

        // An image no larger than the request in either dimension keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            float widthRatio = (float) width / reqWidth;
            final float heightRatio = (float) height / reqHeight;

            // Choose the larger ratio as the base for inSampleSize.

            float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
            if (ratio < 3) {
                inSampleSize = (int) ratio;
            } else if (ratio < 6.5) {
                inSampleSize = 4;
            } else if (ratio < 8) {
                inSampleSize = 8;
            } else {
                inSampleSize = (int) ratio;
            }

        }

        return inSampleSize;
    }

    /**
     * 获取手机的唯一识别号
     *
     * @return
     */
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) IApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // When no device id is reported, the Wi-Fi MAC address is used instead.
        if (imei == null || imei.equals("")) {
            imei = getMac();
        }
        return imei;
    }

    public static String getMac() {
        WifiManager wifi = (WifiManager) IApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The MAC address is returned in lower case.
        return info.getMacAddress().toLowerCase();
    }

    /**
     * 通过包名，打开APP
     *
     * @param mContext
     * @param pkgName
     */
    public static void openApp(Context mContext, String pkgName) {
        PackageManager pkgManager = mContext.getPackageManager();
        Intent intent = new Intent();
        // The empty Intent is replaced by the launch intent. A null result means the package has
        // no launchable activity, and nothing is started.
        intent = pkgManager.getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return;
        }
        // NEW_TASK lets a non-activity Context start the app. The other flags bring an existing
        // task forward and clear activities above the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }

    /**
     * 是否是flyme操作系统
     *
     * @return
     */
    public static Boolean isFlyme() {
        try {
            // Invoke Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * M355 目前还不支持DrawPostion-Colors 属性
     * 需要添加一个状态栏高度
     *
     * @return
     */
    public static Boolean isAddStatu() {
        // An exact, case-sensitive match against the model string "M355".
        if (Build.MODEL.equals("M355")) {
            return true;
        } else {
            return false;
        }
    }
}
