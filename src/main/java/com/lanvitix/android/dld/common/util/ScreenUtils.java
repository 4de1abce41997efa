package com.lanvitix.android.dld.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Screen metrics and system bar sizes. Java, because callers use both screenWidth and
 * getScreenWidth().
 */
public class ScreenUtils {

    private final Context context;

    public ScreenUtils(Context context) {
        this.context = context;
    }

    /**
     * This is in pixels, for the current orientation.
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight() {
        // The value comes from the framework dimen, and is 0 where the framework has none.
        return getSystemDimension(context.getResources(), "status_bar_height");
    }

    public boolean hasNavBar(Resources resources) {
        // getIdentifier gives 0 when the flag is missing, which counts as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * This uses the given context, not the one the class holds.
     */
    public int getNavigationBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "navigation_bar_height");
    }

    /**
     * Sizes the image view to the screen width less margin, with the height that keeps its
     * drawable's aspect ratio. Runs after the pending drawable change (callers call it from Glide's
     * onResourceReady, before Glide sets the image).
     */
    public void scaleImageFitWidth(final ImageView imageView, final int margin) {
        // Posting waits until the new drawable is set, so the ratio is read from the right image.
        imageView.post(() -> {
            Drawable drawable = imageView.getDrawable();
            // A null drawable or one with no intrinsic width is left alone, which also avoids
            // dividing by zero.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0) return;
            int width = getScreenWidth() - margin;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            // Integer division rounds down. For example, width 1048 with a 800x450 drawable gives
            // a height of 1048 * 450 / 800 = 589.
            params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            imageView.setLayoutParams(params);
        });
    }

    private int getSystemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
