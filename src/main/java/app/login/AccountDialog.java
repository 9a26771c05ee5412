/*
 * Builds a modal account dialog that swaps inflated pages (account info, login and bind choices,
 * Leadcode login and setup, last login) inside one body container. A static entry point stores the
 * shared theme, builds a fresh instance whose initViews wires every page to the presenter, then
 * shows the dialog on a starting page. Button clicks call presenter methods, and the presenter
 * answers through the callback registered in setPresenter, whose handlers post their UI work onto
 * rootView. Navigation always goes through showPage. The back button and back key choose their
 * target from the tag of the page currently in the body.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

public class AccountDialog {

    /**
     * Content view of the dialog; it also serves as the target of post() for every presenter
     * callback, so it must be inflated before any callback can fire.
     */
    private View rootView;
    // 根布局
    private View loadingView;
    // 加载视图
    private ViewGroup bodyContainer;
    /**
     * Hidden by showPage only on the account info page and hidden again by hand after every switch
     * to the switch page, so those two pages show no back button.
     */
    private View backButton;
    /**
     * Page listing the login choices; disabled choices are removed from it once, during initViews.
     */
    private View switchView;
    // 切换视图
    private View bindView;
    // 绑定视图
    private View bindedView;
    // 已绑定视图
    private View accountInfoView;
    // 账号信息视图
    private View leadcodeSetupView;
    // Leadcode设置视图
    private View leadcodeLoginView;
    // Leadcode登录视图
    private View lastLoginView;
    // 上次登录视图
    private static ThemeConfig themeConfig;
    // SDK主题配置
    private Dialog dialog;
    // 弹窗对象
    private AccountPresenter presenter;
    // 账号Presenter

    public static void show(Activity activity, AccountPresenter presenter) {
        // themeConfig is static and is reassigned on each show. All dialog instances read the most
        // recent theme.
        themeConfig = ThemeConfig.getInstance(activity.getApplicationContext());
        // initViews reads the static themeConfig, so the theme must be assigned above before the
        // instance is built.
        AccountDialog accountDialog = new AccountDialog();
        accountDialog.initViews(activity, presenter);
        accountDialog.showDialog();
    }

    /**
     * Same setup as show, but opens on the login choices page instead of account info.
     */
    public static void showSwitch(Activity activity, AccountPresenter presenter) {
        themeConfig = ThemeConfig.getInstance(activity.getApplicationContext());
        AccountDialog accountDialog = new AccountDialog();
        accountDialog.initViews(activity, presenter);
        accountDialog.showSwitchPage();
    }

    /**
     * Same setup as show, but opens on the last-login page, whose tag 0x7f makes back return to
     * the switch page.
     */
    public static void showLastLogin(Activity activity, AccountPresenter presenter) {
        themeConfig = ThemeConfig.getInstance(activity.getApplicationContext());
        AccountDialog accountDialog = new AccountDialog();
        accountDialog.initViews(activity, presenter);
        accountDialog.showLastLoginPage();
    }

    /**
     * The null check matters because close paths set dialog to null, so calling this on a closed
     * instance does nothing.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * showPage makes the back button visible for any page other than account info, so it is hidden
     * again after the switch to keep this entry page without a back button.
     */
    public void showSwitchPage(){
        if (dialog != null) {
            dialog.show();
            showPage(switchView);
            backButton.setVisibility(View.GONE);
        }
    }

    public void showLastLoginPage(){
        if (dialog != null) {
            dialog.show();
            showPage(lastLoginView);
        }
    }

    /**
     * Runs once per instance, from the static entry points only. The presenter is set first
     * because almost every init step below reads presenter flags or account data.
     */
    private void initViews(final Activity activity, AccountPresenter presenter) {
        setPresenter(presenter);

        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = ViewUtils.inflate(inflater, "quatetia_view_account_base");
        bindView = ViewUtils.inflate(inflater, "quatetia_view_account_bind");
        bindedView = ViewUtils.inflate(inflater, "quatetia_view_account_binded");
        switchView = ViewUtils.inflate(inflater, "quatetia_view_account_switch");
        accountInfoView  = ViewUtils.inflate(inflater, "quatetia_view_account_info");
        leadcodeLoginView = ViewUtils.inflate(inflater, "quatetia_view_leadcode_login");
        leadcodeSetupView = ViewUtils.inflate(inflater, "quatetia_view_leadcode_setup");
        lastLoginView = ViewUtils.inflate(inflater, "quatetia_view_last_login");

        // These tags are what the back key and back button read to tell the account info page
        // (0x7e) and the last-login page (0x7f) apart; every other page keeps a null tag.
        accountInfoView.setTag(0x7e);
        lastLoginView.setTag(0x7f);

        // initBackButton must run before the showPage call below, because showPage uses
        // bodyContainer and backButton, which it assigns. All pages are built before the Dialog
        // exists, so they are ready when it first shows.
        initBindButtons();
        initSwitchLoginButtons();
        bindAccountInfo();
        initBackButton();
        bindLeadcodeLogin();
        bindLeadcodeSetup();
        initLoading();
        initLoginButtons();
        // Puts account info in the body as the default page; show() keeps it, while showSwitchPage
        // and showLastLoginPage replace it right after the dialog appears.
        showPage(accountInfoView);

        // 创建自定义弹窗
        dialog = new Dialog(activity, ResHelper.getStyleId(activity, "quatetia_dialog_custom_style"));
        // With outside touches and the default back behaviour disabled, the only ways to close are
        // the close button, the success callbacks, the PC paths and the key listener below.
        dialog.setCanceledOnTouchOutside(false); // 禁止点击外部关闭
        dialog.setCancelable(false); // 禁止返回键关闭
        dialog.setContentView(rootView);
        // Handles back itself so that back walks between pages instead of closing the dialog at
        // once.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press acts once. The matching up
                // event falls through to the final return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With an empty body there is nothing to navigate, so the event is left
                    // unconsumed.
                    if(bodyContainer.getChildAt(0) == null)
                        return false;

                    // Trace of the tag checks: a page with no tag, such as bind, returns to
                    // account info; the last-login page (0x7f) returns to the switch page. Account
                    // info (0x7e) reaches the else branch, which clears the callback and closes
                    // the dialog.
                    if(bodyContainer.getChildAt(0).getTag()==null){
                        showPage(accountInfoView);
                    }else if((int)bodyContainer.getChildAt(0).getTag() == 0x7f){
                        showPage(switchView);
                        backButton.setVisibility(View.GONE);
                    }else{
                        // Clearing the callback first stops the presenter from posting further
                        // results into this closing instance.
                        presenter.setStateCallback(null);
                        AccountDialog.this.dialog.dismiss();
                    }

                    // Returning true marks the back press as consumed.
                    return true; // 消费事件
                }
                return false;
            }
        });
    }

    // 初始化上次登录按钮
    private void initLoginButtons(){
        // Builds the one-button last-login page; its label joins a fixed prefix string and the
        // presenter's label for the last account.
        Button lastLoginBtn = (Button) ViewUtils.findView(lastLoginView, "confirm_btn");
        String username = presenter.getLastLoginLabel(lastLoginView.getContext());
        String lastLoginText = lastLoginView.getContext().getString(ResHelper.getStringId(lastLoginView.getContext(), "quatetia_last_login_btn_text"));
        // For example, a prefix of "Continue as" and a label "abc" produce "Continue as abc".
        lastLoginBtn.setText(String.format("%s %s", lastLoginText, username));
        lastLoginBtn.setBackground(DrawableFactory.createBackground(themeConfig.getColors(), 20));
        lastLoginBtn.setTextColor(themeConfig.getButtonTextColor());
        lastLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoLogin's result decides the next page: 0 opens Leadcode login, -1 opens the
                // login choices. Any other value leaves the page unchanged, and the outcome of
                // that login arrives through the callback.
                int lastLoginType = presenter.autoLogin();
                switch(lastLoginType){
                    case 0: // Leadcode
                        showPage(leadcodeLoginView);
                        break;
                    case -1:
                        showPage(switchView);
                        break;
                }
            }
        });
    }

    /**
     * Registers the one callback through which the presenter reports results. Each UI handler
     * posts its work to rootView, so the view and dialog changes run on the main thread whatever
     * thread the presenter calls from.
     */
    private void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setStateCallback(new AccountCallback() {
            // 登录成功：关闭弹窗
            @Override
            public void onAccountReady(String type, String id) {
                // A login result closes the dialog. The null check inside the posted task makes a
                // second result, or one that arrives after another close path, do nothing.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog!=null){
                            presenter.setStateCallback(null);
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }

            // 登录失败：显示Toast，弹窗已关闭时记录日志
            @Override
            public void showError(final String message) {
                // Once dialog is null there is no context to show a toast in, so the failure is
                // only logged.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            ViewUtils.showToast(dialog.getContext(), message);
                        } else {
                            Logger.log("Login failure " + message);
                        }
                    }
                });
            }

            // 显示加载遮罩
            @Override
            public void showLoading() {
                // loadingView is assigned by initLoading during initViews; the null check covers a
                // call that runs before it has been set.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView == null) {
                            return;
                        }
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            // 隐藏加载遮罩
            @Override
            public void hideLoading() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView == null) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            // 绑定成功：显示AccountInfo并关闭弹窗
            @Override
            public void onAccountLoaded(String type, String id) {
                // The success toast uses the dialog's context, so the early return keeps it from
                // running after the dialog has been closed.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the dialog was closed is ignored.
                        if (dialog == null) {
                            return;
                        }
                        ViewUtils.showToast(dialog.getContext(),
                                ResHelper.getStringId(dialog.getContext(), "quatetia_bind_account_success"));
                        showPage(accountInfoView);
                        // The id and bind state text are refreshed before the dismiss just below.
                        refreshAccountInfo();
                        // dialog was checked above and nothing here clears it, so this check
                        // always passes; it mirrors the other close paths.
                        if(dialog!=null){
                            presenter.setStateCallback(null);
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }

            // 绑定失败：显示Toast
            @Override
            public void showMessage(final String message) {
                // Like showError, but the message is dropped without logging when the dialog is
                // already closed.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            ViewUtils.showToast(dialog.getContext(), message);
                        }
                    }
                });
            }

            // Leadcode设置失败：显示Toast
            @Override
            public void onBindError(final String message) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            ViewUtils.showToast(dialog.getContext(), message);
                        }
                    }
                });
            }

            // Leadcode设置成功：返回AccountInfo页面，显示Toast，刷新并关闭弹窗
            @Override
            public void onBindSuccess() {
                // Handles a successful Leadcode setup in the same order as onAccountLoaded:
                // account info page, toast, refresh, then close.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog == null) {
                            return;
                        }
                        showPage(accountInfoView);
                        ViewUtils.showToast(dialog.getContext(),
                                ResHelper.getStringId(dialog.getContext(), "quatetia_leadcode_setup_success"));
                        refreshAccountInfo();
                        if(dialog!=null){
                            presenter.setStateCallback(null);
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }

            @Override
            public void onLoginReady(Runnable runnable) {
                // Unlike the other handlers this uses MainThreadHelper rather than rootView, so
                // the presenter's runnable does not depend on this dialog's views.
                MainThreadHelper.post(runnable);
            }
        });
    }

    // 初始化加载遮罩
    private void initLoading() {
        // The loading view lives in the base layout, not in any page, so it can cover whichever
        // page is shown.
        loadingView = ViewUtils.findView(rootView, "loading_vp");
    }

    // 初始化Leadcode设置页面
    private void bindLeadcodeSetup() {
        // The setup page asks for the Leadcode twice and binds only when both entries pass
        // validation and match.
        final EditText leadcodeEdit = (EditText) ViewUtils.findView(leadcodeSetupView, "leadcode_edit");
        final EditText leadcodeConfirmEdit = (EditText) ViewUtils.findView(leadcodeSetupView, "leadcode_edit2");
        leadcodeEdit.setTypeface(Typeface.DEFAULT);
        leadcodeConfirmEdit.setTypeface(Typeface.DEFAULT);
        Button confirmBtn = (Button) ViewUtils.findView(leadcodeSetupView, "confirm_btn");
        confirmBtn.setBackground(DrawableFactory.createBackground(themeConfig.getColors(), 20));
        confirmBtn.setTextColor(themeConfig.getButtonTextColor());
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed, so text that differs only by leading or trailing
                // spaces counts as equal.
                String password = leadcodeEdit.getText().toString().trim();
                String passwordConfirm = leadcodeConfirmEdit.getText().toString().trim();
                // Each entry is checked on its own and an invalid one stops the click silently
                // here; any message is left to isValidLeadcode.
                if(!ViewUtils.isValidLeadcode(v.getContext(),password))
                    return;
                if(!ViewUtils.isValidLeadcode(v.getContext(),passwordConfirm))
                    return;

                // Only a matching pair reaches the presenter; a mismatch shows the
                // different-entries toast and keeps the page open for correction.
                if(password.equals(passwordConfirm)){
                    presenter.bindAccountByToken(password);
                }else{
                    ViewUtils.showToast(v.getContext(),
                            ResHelper.getStringId(v.getContext(), "quatetia_leadcode_different_error"));
                }
            }
        });
    }

    // 初始化Leadcode登录页面
    private void bindLeadcodeLogin() {
        // The Leadcode login page takes an account id and a Leadcode and passes both to the
        // presenter.
        final EditText userEdit = (EditText) ViewUtils.findView(leadcodeLoginView, "accountid_edit");
        final EditText pwdEdit = (EditText) ViewUtils.findView(leadcodeLoginView, "leadcode_edit");
        pwdEdit.setTypeface(Typeface.DEFAULT);
        Button saveBtn = (Button) ViewUtils.findView(leadcodeLoginView, "confirm_btn");
        saveBtn.setBackground(DrawableFactory.createBackground(themeConfig.getColors(), 20));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so spaces around the input are not
                // sent.
                String userid = userEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                // Validate
                if (!ViewUtils.isValidAccountId(v.getContext(), userid)) {
                    return;
                }
                if (!ViewUtils.isValidLeadcode(v.getContext(), password)) {
                    return;
                }
                // Reached only when both checks pass; the result comes back through the state
                // callback, not as a return value.
                presenter.loginWithLeadcode(userid, password);
            }
        });
    }

    // 初始化返回按钮及主题
    private void initBackButton() {
        // Captures the body container and back button used by showPage and themes the frame.
        // out_body gets the background when the layout has it, otherwise the body container does.
        View outBody = ViewUtils.findView(rootView, "out_body");
        bodyContainer = (ViewGroup) ViewUtils.findView(rootView, "body");
        backButton = ViewUtils.findView(rootView, "back_btn");
        (outBody != null ? outBody : bodyContainer).setBackground(DrawableFactory.createBackground(
                new int[]{themeConfig.getBackgroundColor()}, ViewUtils.cornerRadii(0, 20)));
        // The two layout variants are told apart by logo_bg. With it, the header takes the theme
        // colors. Without it, the frame, back button and title take the background and first theme
        // colors, which assumes dialog_bg and title exist.
        View top = ViewUtils.findView(rootView, "logo_bg");
        if (top != null) {
            top.setBackground(DrawableFactory.createBackground(
                    themeConfig.getColors(), ViewUtils.cornerRadii(20, 0)));
        } else {
            View dialogBg = ViewUtils.findView(rootView, "dialog_bg");
            TextView dialogTitle = (TextView) ViewUtils.findView(rootView, "title");
            dialogBg.setBackground(DrawableFactory.createBackground(
                    new int[]{themeConfig.getBackgroundColor()}, 20));
            backButton.setBackground(DrawableFactory.createBackground(
                    themeConfig.getColors()[0], 20));
            ((Button) backButton).setTextColor(themeConfig.getColors()[0]);
            dialogTitle.setTextColor(themeConfig.getColors()[0]);
        }
        // Looked up with no null check, so the base layout is expected to contain close_btn.
        View closeBtn = ViewUtils.findView(rootView, "close_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("tag: "+bodyContainer.getChildAt(0).getTag());
                // Mirrors the back key: from the last-login page (tag 0x7f) it goes to the switch
                // page and hides itself, and from any other page it returns to account info.
                if(bodyContainer.getChildAt(0).getTag() != null
                        && (int)bodyContainer.getChildAt(0).getTag() == 0x7f){
                    showPage(switchView);
                    backButton.setVisibility(View.GONE);
                }else{
                    showPage(accountInfoView);
                }
            }
        });
        // Closes without a login. The callback is cleared and dialog set to null, so late
        // presenter results find no dialog and are ignored.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    presenter.setStateCallback(null);
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    // 刷新账号信息显示
    private void refreshAccountInfo(){
        // Same text logic as bindAccountInfo, run again after a bind so the page shows the
        // presenter's current id and state.
        TextView currentId = (TextView) ViewUtils.findView(accountInfoView, "current_id_text");
        TextView bindState = (TextView) ViewUtils.findView(accountInfoView, "bind_state_text");
        currentId.setText(presenter.currentAccountId());

        // The bind state text is chosen from hasLoggedInAccount alone.
        if(presenter.hasLoggedInAccount()) {
            bindState.setText(ResHelper.getStringId(accountInfoView.getContext(),"binded_text"));
        }else{
            bindState.setText(ResHelper.getStringId(accountInfoView.getContext(),"not_bind_text"));
        }
    }

    // 初始化账号信息显示
    private void bindAccountInfo(){
        // Themes the account info page and fills its text once at build time; later changes reach
        // it only through refreshAccountInfo.
        TextView currentId = (TextView) ViewUtils.findView(accountInfoView, "current_id_text");
        TextView bindState = (TextView) ViewUtils.findView(accountInfoView, "bind_state_text");
        Button switchButton = (Button) ViewUtils.findView(accountInfoView, "switch_btn");
        Button bindButton = (Button) ViewUtils.findView(accountInfoView, "bind_btn");
        // The switch button uses only the first theme color as an outline-style accent, while the
        // bind button uses the full color set as a filled button.
        switchButton.setBackground(DrawableFactory.createBackground(themeConfig.getColors()[0], 20));
        bindButton.setBackground(DrawableFactory.createBackground(themeConfig.getColors(), 20));
        switchButton.setTextColor(themeConfig.getColors()[0]);
        bindButton.setTextColor(themeConfig.getButtonTextColor());
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(switchView);
            }
        });
        // Filled before the dialog exists, so it reflects the presenter's state when initViews
        // runs.
        currentId.setText(presenter.currentAccountId());

        if(presenter.hasLoggedInAccount()) {
            bindState.setText(ResHelper.getStringId(accountInfoView.getContext(),"binded_text"));
        }else{
            bindState.setText(ResHelper.getStringId(accountInfoView.getContext(),"not_bind_text"));
        }
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided at click time, so a bind completed earlier sends the user to the bound
                // page rather than the bind choices.
                showPage(presenter.hasLoggedInAccount()?bindedView:bindView);
            }
        });
    }

    // 初始化切换页面的登录按钮：未启用的渠道按钮从布局中移除
    private void initSwitchLoginButtons() {
        // Each optional choice is either wired to its presenter call or removed when the presenter
        // reports it disabled; the PC and guest buttons are always wired.
        View googleBtn = ViewUtils.findView(switchView, "google_login_btn");
        View facebookBtn = ViewUtils.findView(switchView, "facebook_login_btn");
        View twitterBtn = ViewUtils.findView(switchView, "twitter_login_btn");
        View lineBtn = ViewUtils.findView(switchView, "line_login_btn");
        View pcBtn = ViewUtils.findView(switchView, "pc_login_btn");
        View leadcodeBtn = ViewUtils.findView(switchView, "leadcode_login_btn");
        View guestBtn = ViewUtils.findView(switchView, "guest_login_btn");
        View huaweiBtn = ViewUtils.findView(switchView, "huawei_login_btn");
        View naverBtn = ViewUtils.findView(switchView, "naver_login_btn");

        // Removal is tried on the page root and on the grid, so a disabled button disappears
        // wherever the layout places it; the grid may be absent, hence the null checks.
        GridLayout loginLayout = (GridLayout) ViewUtils.findView(switchView, "gridlayout");
        if(presenter.isHuaweiEnabled()){
            huaweiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginWithHuawei();
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(huaweiBtn);
            // Reached only when the layout has a grid.
            if(loginLayout != null)
                loginLayout.removeView(huaweiBtn);
        }
        if(presenter.isNaverEnabled()){
            naverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginWithNaver();
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(naverBtn);
            if(loginLayout != null)
                loginLayout.removeView(naverBtn);
        }
        if(presenter.isGoogleEnabled()){
            googleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginWithGoogle();
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(googleBtn);
            if(loginLayout != null)
                loginLayout.removeView(googleBtn);
        }
        if(presenter.isTwitterEnabled()){
            twitterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginWithTwitter();
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(twitterBtn);
            if(loginLayout != null)
                loginLayout.removeView(twitterBtn);
        }
        if(presenter.isLineEnabled()){
            lineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginWithLine();
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(lineBtn);
            if(loginLayout != null)
                loginLayout.removeView(lineBtn);
        }
        if(presenter.isFacebookEnabled()){
            facebookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginWithFacebook();
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(facebookBtn);
            if(loginLayout != null)
                loginLayout.removeView(facebookBtn);
        }
        // The PC choice closes the dialog and clears the callback before calling the presenter, so
        // nothing from that flow reaches this dialog.
        pcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    presenter.setStateCallback(null);
                    dialog.dismiss();
                    dialog = null;
                }
                presenter.loginWithPc();
            }
        });
        // Leadcode is the only choice that stays inside the dialog and opens another page instead
        // of calling a presenter login.
        if(presenter.isLeadcodeEnabled()){
            leadcodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(leadcodeLoginView);
                }
            });
        }else{
            ((ViewGroup) switchView).removeView(leadcodeBtn);
            if(loginLayout != null)
                loginLayout.removeView(leadcodeBtn);
        }
        // Guest login is always offered; its result comes back through the callback like the other
        // logins.
        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loginAsGuest();
            }
        });
    }

    // 初始化绑定按钮事件：
    // 隐藏未启用的按钮 (Google/Facebook/Line/Twitter/leadcode/Naver/Huawei)
    private void initBindButtons() {
        // The bind page follows the same enable flags as the switch page, but disabled buttons are
        // hidden with GONE instead of removed from the page root.
        View googleBtn = ViewUtils.findView(bindView, "google_bind_btn");
        View facebook = ViewUtils.findView(bindView, "facebook_bind_btn");
        View twitter = ViewUtils.findView(bindView, "twitter_bind_btn");
        View line = ViewUtils.findView(bindView, "line_bind_btn");
        View pcBindLink = ViewUtils.findView(bindView, "pc_bind_btn");
        View leadcode = ViewUtils.findView(bindView, "leadcode_setup_btn");
        View huawei = ViewUtils.findView(bindView, "huawei_bind_btn");
        View naver = ViewUtils.findView(bindView, "naver_bind_btn");

        GridLayout bindLayout = (GridLayout) ViewUtils.findView(bindView, "gridlayout");
        // When the page has a grid, disabled buttons leave it first, so empty grid cells are not
        // left behind.
        if(bindLayout != null){
            // Remove buttons before setting visibility
            if(!presenter.isGoogleEnabled())
                bindLayout.removeView(googleBtn);
            if(!presenter.isTwitterEnabled())
                bindLayout.removeView(twitter);
            if(!presenter.isLineEnabled())
                bindLayout.removeView(line);
            if(!presenter.isLeadcodeEnabled())
                bindLayout.removeView(leadcode);
            if(!presenter.isFacebookEnabled())
                bindLayout.removeView(facebook);
            if(!presenter.isNaverEnabled())
                bindLayout.removeView(naver);
        }

        // Runs whether or not the grid exists, so the visibility flags hide disabled buttons in
        // either layout.
        googleBtn.setVisibility(presenter.isGoogleEnabled() ? View.VISIBLE : View.GONE);
        twitter.setVisibility(presenter.isTwitterEnabled() ? View.VISIBLE : View.GONE);
        line.setVisibility(presenter.isLineEnabled() ? View.VISIBLE : View.GONE);
        leadcode.setVisibility(presenter.isLeadcodeEnabled() ? View.VISIBLE : View.GONE);
        facebook.setVisibility(presenter.isFacebookEnabled() ? View.VISIBLE : View.GONE);
        huawei.setVisibility(presenter.isHuaweiEnabled() ? View.VISIBLE : View.GONE);
        naver.setVisibility(presenter.isNaverEnabled() ? View.VISIBLE : View.GONE);

        // Every bind button gets a listener, enabled or not; hidden or removed buttons cannot be
        // clicked, so only enabled ones ever fire.
        huawei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindHuawei();
            }
        });
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindGoogle();
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindTwitter();
            }
        });
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindLine();
            }
        });
        naver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindNaver();
            }
        });
        // Like the PC login choice, PC binding closes the dialog and clears the callback before
        // handing control to the presenter.
        pcBindLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    presenter.setStateCallback(null);
                    dialog.dismiss();
                    dialog = null;
                }
                presenter.bindPc();
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindFacebook();
            }
        });
        // An account that already has a login goes to the bound page instead of the Leadcode setup
        // form.
        leadcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(presenter.hasLoggedInAccount()?bindedView:leadcodeSetupView);
            }
        });
    }

    /**
     * The single page switch used everywhere: it sets back button visibility from the target page,
     * then replaces the body content.
     */
    private void showPage(View page) {
        if(page == accountInfoView){
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }

        // Clearing first keeps one page in the body, so getChildAt(0) in the back handlers always
        // reads the current page's tag.
        ViewUtils.clearContainer(bodyContainer);
        ViewUtils.switchChild(bodyContainer, page);
    }
}
