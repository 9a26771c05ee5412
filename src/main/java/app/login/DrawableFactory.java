package app.login;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded backgrounds in the theme colours. Several colours make a left-to-right gradient, one
 * colour a plain fill.
 */
public class DrawableFactory {
    public static Drawable createBackground(int[] colors, float radius) {
        GradientDrawable drawable = fill(colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createBackground(int[] colors, float[] radii) {
        GradientDrawable drawable = fill(colors);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * An outline: no fill, a 2px border in the colour.
     */
    public static Drawable createBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(2, color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static GradientDrawable fill(int[] colors) {
        GradientDrawable drawable = new GradientDrawable();
        // A gradient needs two colours or more.
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(colors);
        }
        return drawable;
    }
}
