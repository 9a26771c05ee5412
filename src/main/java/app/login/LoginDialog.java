/*
 * Shows an account login dialog that swaps one of four inflated screens (login, forgot password,
 * register and last login) inside a single body container. The entry points build a dialog, run
 * initDialog to inflate, tag and wire every screen, then show it, unless show hands off to the
 * fast-login launcher instead. Each screen's tag is an Integer that the key listener reads to
 * decide what Back and Enter do, and buttonsByTag maps those tags to the screen's primary button.
 * Results of login attempts come back through the status listener set in bindCallback, which posts
 * loading, toast and dismiss changes onto the base view. The static theme must be set before
 * initDialog runs, because every setup method reads colors from it.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog {
    /**
     * Shared by every instance and assigned only in show; the setup methods called from initDialog
     * read it to color buttons, links and backgrounds.
     */
    private static ThemeConfig theme;
    private LoginListener loginCallback;
    private Dialog dialog;
    private View baseView;
    private View loginView;
    private View forgetPwdView;
    private View registerView;
    private ViewGroup bodyContainer;
    private View backButton;
    private View loadingView;
    /**
     * When true, leaving any screen other than login dismisses the whole dialog instead of
     * returning to login, and the value is passed on to register.
     */
    private boolean registerFirst = false;
    /**
     * Two separate flags back the two checkboxes. Both start true to match the setChecked(true)
     * calls, so the change listeners only have to record later toggles.
     */
    private boolean privacyChecked = true;
    private boolean privacyCheckedRegister = true;
    /**
     * Keys are the Integer tags 123, 124 and 125, each mapped to that screen's primary button for
     * the Enter key. The last-login screen (127) has no entry.
     */
    private final Map<Object, Button> buttonsByTag = new HashMap<>();
    private View lastLoginView;

    /**
     * Resolves the theme first so that initDialog sees it. With fast login the dialog is never
     * built.
     */
    public static void show(Activity activity, LoginListener callback, boolean useFastLogin, boolean registerFirst) {
        theme = ThemeConfig.getInstance(activity.getApplicationContext());
        if (useFastLogin) {
            FastLoginLauncher.launch(activity, callback);
        } else {
            LoginDialog dialog = new LoginDialog();
            dialog.initDialog(activity, callback, registerFirst);
            dialog.showDialog();
        }
    }

    /**
     * Same path as the non-fast branch of show, but it records an event after showing and relies
     * on theme having already been set by an earlier show call.
     */
    static void showNormalLogin(Activity activity, LoginListener callback, boolean registerFirst) {
        LoginDialog dialog = new LoginDialog();
        dialog.initDialog(activity, callback, registerFirst);
        dialog.showDialog();
        EventTracker.getInstance().track("step_show_normal_login");
    }

    /**
     * Starts on the last-login screen with registerFirst false, so Back and the back button both
     * lead to the login form.
     */
    static void showLastLogin(Activity activity, LoginListener callback) {
        LoginDialog dialog = new LoginDialog();
        dialog.initDialog(activity, callback, false);
        dialog.showLastLoginView();
    }

    /**
     * Order matters here. The callback is bound first because the setup methods read
     * loginCallback. Tags are set before setup because those methods store getTag() in
     * buttonsByTag. setupBackground assigns backButton before switchView uses it.
     */
    private void initDialog(Activity activity, LoginListener callback, boolean registerFirst) {
        bindCallback(callback);
        LayoutInflater inflater = activity.getLayoutInflater();
        baseView = ViewUtils.inflate(inflater, "quatetia_view_base5");
        loginView = ViewUtils.inflate(inflater, "quatetia_view_login5");
        forgetPwdView = ViewUtils.inflate(inflater, "quatetia_view_pwd_forget5");
        registerView = ViewUtils.inflate(inflater, "quatetia_view_register5");
        lastLoginView = ViewUtils.inflate(inflater, "quatetia_view_last_login");
        // Autoboxed Integer tags; the key listener casts them back with (Integer) and compares
        // against 123 to detect the login screen.
        loginView.setTag(123);
        forgetPwdView.setTag(124);
        registerView.setTag(125);
        lastLoginView.setTag(127);
        bodyContainer = (ViewGroup) ViewUtils.findView(baseView, "body");

        setupLoginView();
        setupForgetPwdView();
        setupRegisterView();
        bindLastLoginButton();

        setupBackground();
        findLoadingView();

        // Read later by the back button, the key listener and the register call, not by the
        // switchView call below.
        this.registerFirst = registerFirst;
        if (registerFirst) {
            switchView(registerView);
        } else {
            switchView(loginView);
        }

        // Touching outside never closes the dialog. Whether Back may close it is left to the
        // callback.
        dialog = new Dialog(activity, ResHelper.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(loginCallback.isCancelable());
        dialog.setContentView(baseView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key down. From the login screen it dismisses the dialog when
                // the callback lets it be cancelled. From any other screen it either dismisses
                // (register-first flow, like its back button) or returns to login.
                // When child 0 has no tag, the event falls through to false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // switchView clears the container before adding a screen, so child 0 is the
                    // screen currently shown.
                    View currentView = bodyContainer.getChildAt(0);
                    if (currentView != null && currentView.getTag() != null) {
                        // Example: on the register screen (tag 125) with registerFirst false, this
                        // branch switches to login and the event is consumed.
                        int viewId = (Integer) currentView.getTag();
                        if (viewId != 123) {
                            if (LoginDialog.this.registerFirst) {
                                loginCallback.onDismiss();
                                LoginDialog.this.dialog.dismiss();
                            } else {
                                switchView(loginView);
                            }
                        } else if (loginCallback.isCancelable()) {
                            loginCallback.onDismiss();
                            LoginDialog.this.dialog.dismiss();
                        }
                        // Consumed even when the login screen is not cancelable, so Back then
                        // leaves the dialog open.
                        return true;
                    }
                } else if (
                        event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 获取当前显示的视图
                    Object tag = null;
                    if (bodyContainer.getChildAt(0) != null) {
                        tag = bodyContainer.getChildAt(0).getTag();
                    } else {
                        return false;
                    }
                    // 获取按钮
                    Button button = buttonsByTag.get(tag);
                    if (button != null) {
                        button.performClick();
                    }
                    // Returns true even when no button is mapped, as on the last-login screen, so
                    // Enter does nothing there.
                    return true;
                }
                return false;
            }

        });
        // Turns on hardware acceleration for the dialog window.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    private void bindLastLoginButton() {
        Button confirmBtn = (Button) ViewUtils.findView(lastLoginView, "confirm_btn");

        String lastAccount = loginCallback.getLastAccount(lastLoginView.getContext());
        // The label is the localized prefix, a space, then the last account returned by the
        // callback.
        confirmBtn.setText(String.format("%s %s", lastLoginView.getContext().getString(ResHelper.getStringId(lastLoginView.getContext(), "quatetia_last_login_btn_text")), lastAccount));
        confirmBtn.setBackground(DrawableFactory.createBackground(theme.getColors(), 20.0F));
        confirmBtn.setTextColor(theme.getButtonTextColor());
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the callback reports login as blocked, the tap is ignored and the
                // last-login screen stays. Otherwise the user is taken to the full login form.
                if (loginCallback.isLoginBlocked()) return;
                switchView(loginView);
            }
        });
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The screen is switched before show, so the dialog first appears with the last-login screen
     * rather than the login screen initDialog picked.
     */
    private void showLastLoginView() {
        if (dialog != null) {
            switchView(lastLoginView);
            dialog.show();
        }
    }

    private void findLoadingView() {
        loadingView = ViewUtils.findView(baseView, "loading_vp");
    }

    /**
     * Every UI change from the listener is posted through baseView, which initDialog inflates
     * right after this call, so updates run on the view's thread in order.
     */
    private void bindCallback(LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        this.loginCallback.setStatusListener(new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String email, String nickname) {
                // Handle login success
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checking isShowing keeps onDismiss from firing twice if the dialog was
                        // already closed by Back or the back button.
                        if (dialog != null && dialog.isShowing()) {
                            loginCallback.onDismiss();
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                // Show an error message
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseView.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onShowLoading() {
                // Show loading spinner
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                            // The keyboard is hidden together with showing the spinner so it does
                            // not cover the loading view.
                            ViewUtils.hideKeyboard(baseView);
                        }
                    }
                });
            }

            @Override
            public void onHideLoading() {
                // Hide loading spinner
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void runOnMainThread(Runnable runnable) {
                // Runs at once on the main thread, else posts there.
                MainThreadHelper.run(runnable);
            }

            @Override
            public void onEmailBound() {
                MainThreadHelper.run(new Runnable() {
                    @Override
                    public void run() {
                        // The account is read from the forgot-password screen. The bind time is
                        // stored under the trimmed text, which the one-hour check in
                        // setupForgetPwdView looks up, and the field is then cleared.
                        EditText accountEdit = (EditText) ViewUtils.findView(forgetPwdView, "account_edit");
                        if (accountEdit == null) return;
                        String account = accountEdit.getText().toString().trim();
                        CacheStore.put(account, System.currentTimeMillis());
                        String format = accountEdit.getContext().getString(ResHelper.getStringId(accountEdit.getContext(),"quatetia_bind_email_success"));
                        Toast.makeText(accountEdit.getContext(), String.format(format, account), Toast.LENGTH_LONG).show();
                        accountEdit.setText("");
                    }
                });
            }
        });
    }

    private void setupBackground() {
        // The body gets a single background color, while the logo strip below uses the theme color
        // array. The two use different cornerRadii arguments.
        Drawable gradientDrawable = DrawableFactory.createBackground(new int[]{theme.getBackgroundColor()}, ViewUtils.cornerRadii(0, 20));
        bodyContainer.setBackground(gradientDrawable);

        View logoBg = ViewUtils.findView(baseView, "logo_bg");
        Drawable logoDrawable = DrawableFactory.createBackground(theme.getColors(), ViewUtils.cornerRadii(20, 0));
        logoBg.setBackground(logoDrawable);

        backButton = ViewUtils.findView(baseView, "back_btn");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the Back key: in the register-first flow it closes the dialog, and
                // otherwise it returns to login. switchView hides this button on the login screen.
                if (registerFirst) {
                    if (dialog != null && dialog.isShowing()) {
                        loginCallback.onDismiss();
                        dialog.dismiss();
                    }
                } else {
                    switchView(loginView);
                }
            }
        });
    }

    private void setupLoginView() {
        Button loginBtn = (Button) ViewUtils.findView(loginView, "login_btn");
        TextView registerBtn = (TextView) ViewUtils.findView(loginView, "register_btn");
        TextView guestBtn = (TextView) ViewUtils.findView(loginView, "guest_btn");
        View forgetPwdBtn = ViewUtils.findView(loginView, "btnLoginViewForgetPw");
        View googleGameBtn = ViewUtils.findView(loginView, "google_game_btn");
        googleGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginCallback.googleGameLogin();
            }
        });
        boolean isGoogleGameShown = loginCallback.isGoogleGameShown();

        // The game-login button appears only when the callback enables it.
        googleGameBtn.setVisibility(isGoogleGameShown ? View.VISIBLE : View.GONE);

        View lineL = ViewUtils.findView(loginView, "third_partys_text_l");
        TextView thirdPartysText = (TextView) ViewUtils.findView(loginView, "third_partys_text");
        View lineR = ViewUtils.findView(loginView, "third_partys_text_r");
        // The third-party label and its two divider lines are hidden when the game button is shown
        // and shown otherwise.
        lineR.setVisibility(loginCallback.isGoogleGameShown() ? View.GONE : View.VISIBLE);
        thirdPartysText.setVisibility(loginCallback.isGoogleGameShown() ? View.GONE : View.VISIBLE);
        lineL.setVisibility(loginCallback.isGoogleGameShown() ? View.GONE : View.VISIBLE);
        EditText accountEdit = (EditText) ViewUtils.findView(loginView, "account_edit");
        EditText passwdEdit = (EditText) ViewUtils.findView(loginView, "passwd_edit");

        // Registered under tag 123, so Enter on the login screen clicks this button.
        buttonsByTag.put(loginView.getTag(), loginBtn);

        // Resets the password field's typeface to the default.
        passwdEdit.setTypeface(Typeface.DEFAULT);

        // 隐私政策相关
        View privacyContainerView = ViewUtils.findView(loginView, "privacy_container");
        CheckBox checkboxView = (CheckBox) ViewUtils.findView(loginView, "checkbox");
        TextView privacyTitleLeft = (TextView) ViewUtils.findView(loginView, "privacy_title");

        checkboxView.setChecked(true);
        checkboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                privacyChecked = isChecked;
            }
        });


        // ViewUtils decides from the title view and theme whether the privacy row shows. If it is
        // hidden, the checkbox cannot be toggled and privacyChecked stays true.
        privacyContainerView.setVisibility(ViewUtils.isPrivacyVisible(privacyTitleLeft, theme) ? View.VISIBLE : View.GONE);

        loginBtn.setBackground(DrawableFactory.createBackground(theme.getColors(), 20.0F));
        loginBtn.setTextColor(theme.getButtonTextColor());
        registerBtn.setTextColor(theme.getLinkColor());
        guestBtn.setTextColor(theme.getLinkColor());
        lineL.setBackgroundColor(theme.getLinkColor());
        lineR.setBackgroundColor(theme.getLinkColor());
        thirdPartysText.setTextColor(theme.getLinkColor());

        // Prefills the account field only when the callback has a non-empty saved account.
        if (loginCallback != null && !TextUtils.isEmpty(loginCallback.getSavedAccount())) {
            accountEdit.setText(loginCallback.getSavedAccount());
        }

        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(forgetPwdView);
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(registerView);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: privacy consent, then email and password
                // validation, and only then the login request. The outcome arrives later through
                // the status listener.
                if (!privacyChecked) {
                    int id = ResHelper.getStringId(view.getContext(), "quatetia_privacy_not_checked");
                    ViewUtils.showToast(view.getContext(), id);
                    return;
                }
                // Trimming means leading or trailing spaces are neither validated nor sent.
                final String account = accountEdit.getText().toString().trim();
                final String passwd = passwdEdit.getText().toString().trim();
                if (!ViewUtils.isValidEmail(view.getContext(), account) || !ViewUtils.isValidPassword(view.getContext(), passwd)) {
                    return;
                }
                loginCallback.login(account, passwd);
            }
        });

        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guest login skips the credential checks but still needs the privacy box
                // checked.
                if (!privacyChecked) {
                    int id = ResHelper.getStringId(view.getContext(), "quatetia_privacy_not_checked");
                    ViewUtils.showToast(view.getContext(), id);
                    return;
                }
                loginCallback.guestLogin();
            }
        });

        View facebookBtn = ViewUtils.findView(loginView, "facebook_btn");
        View googleBtn = ViewUtils.findView(loginView, "google_btn");
        View naverBtn = ViewUtils.findView(loginView, "naver_btn");
        View huaweiBtn = ViewUtils.findView(loginView, "huawei_btn");

        // Each third-party button is shown only if the callback enables it. Their click handlers
        // are attached whatever the visibility.
        if (loginCallback != null) {
            facebookBtn.setVisibility(loginCallback.isFacebookShown() ? View.VISIBLE : View.GONE);
            googleBtn.setVisibility(loginCallback.isGoogleShown() ? View.VISIBLE : View.GONE);
            naverBtn.setVisibility(loginCallback.isNaverShown() ? View.VISIBLE : View.GONE);
            huaweiBtn.setVisibility(loginCallback.isHuaweiShown() ? View.VISIBLE : View.GONE);
        }

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginCallback.facebookLogin();
            }
        });

        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginCallback.googleLogin();
            }
        });

        naverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginCallback.naverLogin();
            }
        });

        huaweiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginCallback.huaweiLogin();
            }
        });
    }

    /**
     * The back button is hidden only for the login screen. The container is emptied before the new
     * screen is added, so it holds one child, which the key listener relies on.
     */
    private void switchView(View view) {
        if (view == loginView) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        ViewUtils.clearContainer(bodyContainer);
        ViewUtils.switchChild(bodyContainer, view);
    }

    private void setupRegisterView() {
        Button registerBtn = (Button) ViewUtils.findView(registerView, "confirm_btn");
        EditText accountEdit = (EditText) ViewUtils.findView(registerView, "account_edit");
        EditText passwdEdit = (EditText) ViewUtils.findView(registerView, "passwd_edit");
        EditText passwdEdit2 = (EditText) ViewUtils.findView(registerView, "passwd_edit2");

        View privacyContainerView = ViewUtils.findView(registerView, "privacy_container");
        CheckBox checkboxView = (CheckBox) ViewUtils.findView(registerView, "checkbox");
        TextView privacyTitleLeft = (TextView) ViewUtils.findView(registerView, "privacy_title");

        checkboxView.setChecked(true);
        checkboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                privacyCheckedRegister = isChecked;
            }
        });


        privacyContainerView.setVisibility(ViewUtils.isPrivacyVisible(privacyTitleLeft, theme) ? View.VISIBLE : View.GONE);

        passwdEdit.setTypeface(Typeface.DEFAULT);
        passwdEdit2.setTypeface(Typeface.DEFAULT);

        // Registered under tag 125 for the Enter key.
        buttonsByTag.put(registerView.getTag(), registerBtn);

        registerBtn.setBackground(DrawableFactory.createBackground(theme.getColors(), 20.0F));
        registerBtn.setTextColor(theme.getButtonTextColor());
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the register screen's own consent flag, independent of the login screen's
                // checkbox.
                if (!privacyCheckedRegister) {
                    int id = ResHelper.getStringId(view.getContext(), "quatetia_privacy_not_checked");
                    ViewUtils.showToast(view.getContext(), id);
                    return;
                }
                final String account = accountEdit.getText().toString().trim();
                final String passwd = passwdEdit.getText().toString().trim();
                final String passwdConfirm = passwdEdit2.getText().toString().trim();
                // All three fields must pass validation before they are compared. Example:
                // "abc123" and "abc124" both pass, differ, and produce the mismatch toast with no
                // register call.
                if (!ViewUtils.isValidEmail(view.getContext(), account) || !ViewUtils.isValidPassword(view.getContext(), passwd) || !ViewUtils.isValidPassword(view.getContext(), passwdConfirm)) {
                    return;
                }
                if (TextUtils.equals(passwd, passwdConfirm)) {
                    // registerFirst is forwarded so the callback knows which flow the registration
                    // came from.
                    loginCallback.register(registerFirst, account, passwd);
                } else {
                    int id = ResHelper.getStringId(view.getContext(), "quatetia_passwd_different_error");
                    ViewUtils.showToast(view.getContext(), id);
                }
            }
        });
    }

    private void setupForgetPwdView() {
        Button forgetPwdBtn = (Button) ViewUtils.findView(forgetPwdView, "confirm_btn");
        TextView tipsLink = (TextView) ViewUtils.findView(forgetPwdView, "email_tips_tv");
        EditText accountEdit = (EditText) ViewUtils.findView(forgetPwdView, "account_edit");

        // Registered under tag 124 for the Enter key.
        buttonsByTag.put(forgetPwdView.getTag(), forgetPwdBtn);
        tipsLink.setTextColor(theme.getLinkColor());
        forgetPwdBtn.setBackground(DrawableFactory.createBackground(theme.getColors(), 20.0F));
        forgetPwdBtn.setTextColor(theme.getButtonTextColor());
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String account = accountEdit.getText().toString().trim();
                if (!ViewUtils.isValidEmail(view.getContext(), account))
                    return;
                // A default of 0 means no bind time is stored for this account. Example: a bind
                // stored at time T and a click 30 minutes later gives 1,800,000 ms, which is under
                // 3,600,000, so the tips toast shows and no request is sent.
                long time = CacheStore.get(account, 0L);
                if (time > 0 && System.currentTimeMillis() - time < DateUtils.HOUR_IN_MILLIS) {
                    Toast.makeText(accountEdit.getContext(), ResHelper.getStringId(accountEdit.getContext(), "quatetia_forget_pw_tips"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request goes out only for a valid email with no bind recorded in the past
                // hour.
                loginCallback.forgetPassword(account);
            }
        });
    }
}
