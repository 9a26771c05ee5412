package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A dialog holding one WebView, for the terms and policy pages.
 */
public class WebViewDialog {
    private final Dialog dialog;
    private final WebView webView;

    private WebViewDialog(Activity activity) {
        webView = new WebView(activity);
        dialog = new Dialog(activity, ResHelper.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog.setContentView(webView);
    }

    public static WebViewDialog create(Activity activity, String url) {
        WebViewDialog webDialog = new WebViewDialog(activity);
        webDialog.loadUrl(url);
        return webDialog;
    }

    /**
     * Loads the page and shows the dialog again if it was closed.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void close() {
        dialog.dismiss();
    }
}
