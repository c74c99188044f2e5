/*
 * Colours the status bar and switches its icons to dark across Android versions and vendor ROMs.
 * setActivityStatusBar passes the shared statusBarColor and statusBarAlpha to setStatusBarForRom.
 * That method first sets dark icons through Flyme or MIUI reflection, or the Marshmallow
 * light-status-bar flag, and then calls setStatusBarColor. On KitKat it instead makes the bar
 * translucent and places a coloured view under it. adjustColorAlpha applies the alpha in every
 * path, so the static fields should be set before setActivityStatusBar runs.
 */
package com.zalsator.blueshark.bsconfig.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class StatusBarUtils {
    //设置状态栏颜色和透明度
    public static int statusBarColor;
    /**
     * With the default alpha of 0, adjustColorAlpha strips the colour's alpha, so the bar stays
     * fully transparent until this is changed.
     */
    public static float statusBarAlpha = 0;

    public static void setStatusBarColor(Window window, int statusColor, @FloatRange(from = 0, to = 1) float statusAlpha) {
        // >=5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status has to be cleared for setStatusBarColor to take effect on
            // Lollipop and later.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(adjustColorAlpha(statusColor, statusAlpha));
            int systemUi = window.getDecorView().getSystemUiVisibility();
            // The layout flags let content extend under the status bar.
            systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(systemUi);
            // >=4.4 to <5.0
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // KitKat has no status bar colour API, so a coloured view is drawn under the
            // translucent bar.
            tintStatusBarView((ViewGroup) window.getDecorView(), statusColor, statusAlpha);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            int systemUi = window.getDecorView().getSystemUiVisibility();
            systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(systemUi);
        }
    }


    public static void setActivityStatusBar(Activity activity) {
        setStatusBarForRom(activity.getWindow(), statusBarColor, statusBarAlpha);
    }

    public static void setStatusBarForRom(Window window, int statusColor, @FloatRange(from = 0, to = 1) float statusAlpha) {
        // 灰色状态栏
        if (isFlymeRom()) {
            setMeizuDarkIcon(window, true);
            setStatusBarColor(window, statusColor, statusAlpha);
            //  miui设置灰色状态栏
        } else if (isMiuiRom()) {
            setMiuiDarkIcon(window, true);
            setStatusBarColor(window, statusColor, statusAlpha);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMarshmallowDarkIcon(window, true);
            setStatusBarColor(window, statusColor, statusAlpha);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintStatusBarView((ViewGroup) window.getDecorView(), statusColor, statusAlpha);
        } else {
            setStatusBarColor(window, statusColor, statusAlpha);
        }
    }


    /**
     * 设置状态栏深色浅色切换
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void setMarshmallowDarkIcon(Window window, boolean darkIcon) {
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (darkIcon) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * 设置Flyme状态栏灰色模式
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These fields only exist on Flyme builds. Elsewhere getDeclaredField throws, the
                // error is logged and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null receiver, while
                // meizuFlags is read from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified LayoutParams only apply once they are set back on the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "darkIcon: failed");
            }
        }
        return result;
    }

    /**
     * 设置MIUI状态栏字体图标深色模式
     */
    public static boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
        Class<? extends Window> clazz = window.getClass();
        try {
            // The class exists only on MIUI, so on other ROMs the exception path returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. Passing darkModeFlag as the mask with value
            // 0 clears the dark mode bit, and passing it as both sets it.
            extraFlagField.invoke(window, darkIcon ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否Flyme rom
     *
     * @return boolean
     */
    public static boolean isFlymeRom() {
        // The DISPLAY pattern is case-insensitive, and its class [4|5] matches one character among
        // 4, | and 5.
        if (Build.FINGERPRINT.contains("Flyme_OS_4")
                || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否miui rom
     *
     * @return boolean
     */
    public static boolean isMiuiRom() {
        try {
            @SuppressLint("PrivateApi") Class<?> propertyClz = Class.forName("android.os.SystemProperties");
            Method getStringMethod = propertyClz.getMethod("get", String.class);
            // A value such as "V12" becomes 12 after removing v or V, giving true. An empty or
            // non-numeric value makes parsing throw and returns false.
            String version = (String) getStringMethod.invoke(null, "ro.miui.ui.version.name");
            // miui6及以上才算
            return Integer.parseInt(version.replaceAll("[vV]", "")) >= 6;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * add statusBarView and set color
     *
     * @param decorViewGroup 状态栏的 ViewGroup
     * @param statusColor    状态栏颜色
     * @param statusAlpha    状态栏透明度
     */
    public static void tintStatusBarView(ViewGroup decorViewGroup, int statusColor, @FloatRange(from = 0.0, to = 1.0) float statusAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusColor = adjustColorAlpha(statusColor, statusAlpha);
            // android.R.id.custom marks the added view, so repeated calls recolour it instead of
            // adding another.
            View statusBarView = decorViewGroup.findViewById(android.R.id.custom);
            // No view is added for a fully transparent colour (0), but an existing one is still
            // recoloured.
            if (null == statusBarView && statusColor != 0) {
                statusBarView = new View(decorViewGroup.getContext());
                statusBarView.setId(android.R.id.custom);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decorViewGroup.getContext()));
                decorViewGroup.addView(statusBarView, layoutParams);
            }
            if (null != statusBarView) {
                statusBarView.setBackgroundColor(statusColor);
            }
        }
    }

    /**
     * get statusBar height
     *
     * @param context context
     * @return statusBar height
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the dimension is absent, which falls through to 24 dp.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 设置色彩透明度
     */
    public static int adjustColorAlpha(int color, @FloatRange(from = 0, to = 1) float alpha) {
        // alpha 0 drops the alpha byte, giving a fully transparent colour.
        if (alpha == 0) {
            return color & 0x00ffffff;
        }
        // The alpha argument scales the colour's own alpha, or 255 when it has none. For
        // 0x80336699 with 0.5 this is 128 × 0.5 = 64, giving 0x40336699. For 0x336699 with 0.5 it
        // is 127.5.
        int alphaColor = (color >>> 24);
        if (alphaColor == 0) {
            alpha *= 255;
        } else {
            alpha *= alphaColor;
        }
        // The cast truncates, so 127.5 becomes 127 (0x7F) before being shifted into the top byte.
        return (color & 0x00ffffff) | ((int) alpha << 24);
    }
}
