package app.login;

import android.content.Context;

/**
 * Looks up the SDK's resources by name, so the SDK code does not depend on the app's R class.
 * Each method returns 0 when there is no resource of that name.
 */
public class ResHelper {
    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
