/*
 * Reads the screen size in pixels and converts dp to pixels, using the display metrics reached
 * through a Context.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * The private constructor throws, so the class stays static-only even when instantiated
     * through reflection.
     */
    private ScreenUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static int getScreenWidth(Context context) {
        // Any failure, such as a null context, is caught and printed, and 0 is returned.
        int width = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            width = outMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        // Only a null context is guarded here, signalled by -1; other failures propagate to the
        // caller.
        int height = -1;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            height = outMetrics.heightPixels;
        }
        return height;
    }

    public static int dp2px(Context context, int dp) {
        // The int cast truncates, so 3 dp at density 2.625 is 7.875 and is returned as 7.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }
}
