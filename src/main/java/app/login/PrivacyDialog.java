/*
 * Shows a modal consent dialog whose body text has two tappable titles, each opening a page in a
 * WebViewDialog. show() builds or rebuilds the dialog for the current Activity, and buildDialog
 * wires the close, confirm and back-key handlers. applyLinks styles the text with the theme
 * colour. Close and confirm dismiss the dialog, notify the PrivacyListener and track an event, but
 * the back key only dismisses. Both links share one web dialog, which confirm closes.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A single shared instance. The dialog is built on the first show and reused while its Activity
 * is the current one.
 */
public class PrivacyDialog {
    /**
     * The current dialog; show() compares its owner Activity with the current one to decide
     * whether to rebuild.
     */
    private Dialog dialog;
    private static final PrivacyDialog instance = new PrivacyDialog();
    private PrivacyListener listener;
    private ThemeConfig themeConfig;
    /**
     * One web dialog shared by both links; it stays null after each build until a link is tapped.
     */
    private WebViewDialog webDialog;

    public static PrivacyDialog getInstance() {
        return instance;
    }

    private PrivacyDialog() {

    }

    /**
     * Needs a live Activity on the UI thread. The dialog, and the web dialog it opens, keep this
     * Activity as their context until a show finds another current Activity.
     */
    void buildDialog(Activity context) {
        // Cleared so the first link tap on a rebuilt dialog creates a new WebViewDialog instead of
        // reusing one made for an earlier dialog.
        webDialog = null;
        // Must be set before applyLinks runs below, because applyLinks reads its colours.
        themeConfig = ThemeConfig.getInstance(context.getApplicationContext());
        View root = ViewUtils.inflate(context.getLayoutInflater(), "quatetia_view_privacy");
        // Close dismisses, notifies onClose if a listener is set, then tracks the event.
        ViewUtils.findView(root, "close_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
                EventTracker.getInstance().track("step_privacy_close");
            }
        });
        ViewUtils.findView(root, "logo_bg").setBackground(DrawableFactory.createBackground(
                themeConfig.getColors(),
                ViewUtils.orDefault(DensityUtil.dpToPx(context.getApplicationContext(), 16f), 0)));

        ImageView logoView = (ImageView) ViewUtils.findView(root, "privacy_logo");
        int logoId = ResHelper.getDrawableId(context, "logo");
        // An id of 0 means no "logo" drawable was found; INVISIBLE hides the view but keeps its
        // layout space.
        if (logoId == 0) {
            logoView.setVisibility(View.INVISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(logoId);
        }

        View confirmView = ViewUtils.findView(root, "confirm_btn");
        // Unlike close, confirm also closes any open web dialog, so no page stays on screen after
        // accepting.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                if (webDialog != null) {
                    webDialog.close();
                }
                EventTracker.getInstance().track("step_privacy_confirm");
            }
        });
        confirmView.setBackground(DrawableFactory.createBackground(themeConfig.getColors(), 50f));

        applyLinks((TextView) ViewUtils.findView(root, "content"));
        dialog = new Dialog(context, ResHelper.getStyleId(context, "quatetia_dialog_custom_style"));
        // Outside taps and default back handling are disabled; the key listener below handles back
        // instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(root);
        // Recorded so show() can tell whether the dialog still belongs to the current Activity.
        dialog.setOwnerActivity(context);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses without notifying the listener or tracking an event; returning
                // true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    PrivacyDialog.this.dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Formats the hint template with the two link titles, then colours the first occurrence of
     * each title in the result and makes it clickable.
     */
    private void applyLinks(TextView contentView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String linkUser;
        String linkPolicy;
        String privacyHint = contentView.getContext().getString(ResHelper.getStringId(contentView.getContext(), "quatetia_privacy_content_dialog"));
        String contentText;
        linkUser = contentView.getContext().getString(ResHelper.getStringId(contentView.getContext(), "quatetia_privacy_title_one"));
        linkPolicy = contentView.getContext().getString(ResHelper.getStringId(contentView.getContext(), "quatetia_privacy_title_two"));
        // The template takes the two titles as its format arguments; e.g. "Read %s and %s" with
        // "Terms" and "Policy" gives "Read Terms and Policy".
        contentText = String.format(privacyHint, linkUser, linkPolicy);
        ssb.append(contentText);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(themeConfig.getColors()[0]);

        // Each title must appear in contentText, because indexOf would give -1 and setSpan rejects
        // a negative start. In "Read Terms and Policy", indexUser is 5 and indexPolicy is 15.
        int indexUser = contentText.indexOf(linkUser);
        int indexPolicy = contentText.indexOf(linkPolicy);
        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The address comes from CacheStore, with a built-in default when the cached value
                // is empty or absent.
                String userProtocolHtmlUrl = CacheStore.getString("userProtectHtml");
                if (TextUtils.isEmpty(userProtocolHtmlUrl)) {
                    userProtocolHtmlUrl = "https://cdn.example/html/kr/user-protect.html";
                }
                // An existing web dialog is reused by loading the new page into it; otherwise one
                // is created on the current Activity.
                if (webDialog == null) {
                    webDialog = WebViewDialog.create(AppContext.getActivity(), userProtocolHtmlUrl);
                } else {
                    webDialog.loadUrl(userProtocolHtmlUrl);
                }
            }
        };
        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String privacyProtocolHtmlUrl = CacheStore.getString("privacyPolicyHtml");
                if (TextUtils.isEmpty(privacyProtocolHtmlUrl)) {
                    privacyProtocolHtmlUrl = "https://cdn.example/html/kr/privacy-policy.html";
                }
                if (webDialog == null) {
                    webDialog = WebViewDialog.create(AppContext.getActivity(), privacyProtocolHtmlUrl);
                } else {
                    webDialog.loadUrl(privacyProtocolHtmlUrl);
                }
            }
        };
        ssb.setSpan(foregroundColorSpan, indexUser, indexUser + linkUser.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A separate span instance is needed, because setting the same span object again would
        // move it instead of adding a second range.
        ssb.setSpan(new ForegroundColorSpan(foregroundColorSpan.getForegroundColor()), indexPolicy, indexPolicy + linkPolicy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(clickableSpanUser, indexUser, indexUser + linkUser.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(clickableSpanPolicy, indexPolicy, indexPolicy + linkPolicy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contentView.setText(ssb);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The first show builds with AppContext.getActivity() as the Activity. Later shows reuse that
     * dialog, or build a new one once AppContext.getActivity() is another Activity.
     */
    public void show() {
        // Rebuilds when no dialog exists or the Activity has changed. For example, if the dialog
        // was built on Activity A and is later shown while B is current, getOwnerActivity()
        // returns A ≠ B, so a new dialog is built for B.
        if (dialog == null || dialog.getOwnerActivity() != AppContext.getActivity()) {
            buildDialog(AppContext.getActivity());
        }
        dialog.show();
        // Tracked on every show, including when an existing dialog is reused.
        EventTracker.getInstance().track("step_privacy_show");
    }

    /**
     * Replaces any earlier listener; with null, close and confirm skip the notification.
     */
    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }
}
