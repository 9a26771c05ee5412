package app.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View helpers for the SDK dialogs: layouts and views are found by resource name.
 */
public class ViewUtils {
    public static View inflate(LayoutInflater inflater, String layoutName) {
        return inflater.inflate(ResHelper.getId(inflater.getContext(), layoutName, "layout"), null);
    }

    /**
     * Returns null when the layout has no view with that id name.
     */
    public static View findView(View root, String idName) {
        return root.findViewById(ResHelper.getId(root.getContext(), idName, "id"));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(Context context, String email) {
        return check(context, Patterns.EMAIL_ADDRESS.matcher(email).matches(), "quatetia_email_error");
    }

    /**
     * 6 to 20 characters.
     */
    public static boolean isValidPassword(Context context, String password) {
        return check(context, password.length() >= 6 && password.length() <= 20, "quatetia_passwd_error");
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isValidLeadcode(Context context, String code) {
        return check(context, code.matches("[A-Za-z0-9]{6,20}"), "quatetia_leadcode_error");
    }

    public static boolean isValidAccountId(Context context, String accountId) {
        return check(context, !TextUtils.isEmpty(accountId), "quatetia_accountid_error");
    }

    /**
     * Shows the named string as a toast when the value is not valid.
     */
    private static boolean check(Context context, boolean valid, String errorName) {
        if (!valid) {
            showToast(context, ResHelper.getStringId(context, errorName));
        }
        return valid;
    }

    /**
     * Corner radii for GradientDrawable.setCornerRadii: the top corners, then the bottom ones.
     */
    public static float[] cornerRadii(float top, float bottom) {
        return new float[]{top, top, top, top, bottom, bottom, bottom, bottom};
    }

    public static void clearContainer(ViewGroup container) {
        container.removeAllViews();
    }

    /**
     * Adds the view to the container, first taking it out of any parent it still has.
     */
    public static void switchChild(ViewGroup container, View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        container.addView(child);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Colours the privacy title as a link and tells whether the theme shows the privacy row.
     */
    public static boolean isPrivacyVisible(TextView title, ThemeConfig theme) {
        title.setTextColor(theme.getLinkColor());
        return theme.isPrivacyShown();
    }

    /**
     * The value, or the default when the value is not above 0.
     */
    public static float orDefault(float value, float defaultValue) {
        return value > 0 ? value : defaultValue;
    }
}
