/*
 * getInstance parses the asset on its first call, under the class lock, and then returns that same
 * object; the context of later calls is ignored. Every key is required: a missing key or wrong
 * type throws JSONException, which is rethrown as IllegalStateException. A colour string that
 * Color.parseColor cannot read throws IllegalArgumentException uncaught. After either failure
 * instance stays null, so the next call parses again.
 */
package app.login;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's colours, read once from the asset quatetia_theme.json.
 */
public class ThemeConfig {
    private static ThemeConfig instance;
    private final int[] colors;
    private final int backgroundColor;
    private final int buttonTextColor;
    private final int linkColor;
    private final boolean privacyShown;

    private ThemeConfig(JSONObject json) throws JSONException {
        // One colour gives a plain fill in DrawableFactory, and two or more give a gradient.
        JSONArray array = json.getJSONArray("colors");
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            // parseColor accepts forms such as #RRGGBB and #AARRGGBB; it throws
            // IllegalArgumentException on others.
            colors[i] = Color.parseColor(array.getString(i));
        }
        backgroundColor = Color.parseColor(json.getString("backgroundColor"));
        buttonTextColor = Color.parseColor(json.getString("buttonTextColor"));
        linkColor = Color.parseColor(json.getString("linkColor"));
        privacyShown = json.getBoolean("privacyShown");
    }

    /**
     * Synchronized so that two threads calling first at the same moment do not both parse and
     * assign.
     */
    public static synchronized ThemeConfig getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ThemeConfig(new JSONObject(AssetReader.readAssetText(context, "quatetia_theme.json")));
            } catch (JSONException e) {
                throw new IllegalStateException("bad quatetia_theme.json", e);
            }
        }
        return instance;
    }

    /**
     * The primary colours, one or more (a gradient).
     */
    public int[] getColors() {
        // The array itself, not a copy, so a change made by one caller is seen by all.
        return colors;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    /**
     * Whether the login and register screens show the privacy consent row.
     */
    public boolean isPrivacyShown() {
        return privacyShown;
    }
}
