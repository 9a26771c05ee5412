/*
 * Acts as the SDK action listener and owns the shared state of the account flow: the UI callback,
 * two HTTP response handlers and the presenter. Requests passed to startRequest get
 * LoginResponseListener. The Google, Huawei, Line and Twitter bind listeners attach
 * requestCallback instead, which stores the returned user, reports it through onAccountLoaded and
 * caches the email and channel. onComplete opens the account page and onCancel opens the account
 * dialog, both with the same presenter.
 */
package com.quatetia.leadcode;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.AccountCallback;
import app.login.AccountDialog;
import app.login.AccountPage;
import app.login.AccountPresenter;
import app.login.ActionListener;
import app.login.AppContext;
import app.login.CacheStore;
import app.login.EventTracker;
import app.login.MainThreadHelper;
import app.login.TranslateListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class LeadcodeLoginAction implements ActionListener{
    /**
     * LoginPresenterImpl.setStateCallback sets this callback; it is null until then, so every use
     * is null-checked.
     */
    AccountCallback stateCallback;
    /**
     * Response handler for bind requests that attach it directly; it reports through
     * onAccountLoaded and showMessage, not the login callbacks.
     */
    final TranslateListener requestCallback = new TranslateListener() {
        @Override
        public void onStart(HttpRequest request) {
            if (stateCallback != null) {
                stateCallback.showLoading();
            }
        }

        @Override
        public void onResponse(HttpRequest request, JSONObject json) {
            try {
                int resultCode = json.optInt("resultCode");
                switch (resultCode) {
                    //登录成功
                    case 200:
                    // Code 40009 is treated as a success whose "message" is also shown as a toast
                    // once the user is stored.
                    case 40009: {
                        if (stateCallback != null) {
                            stateCallback.hideLoading();
                        }

                        JSONObject user = json.optJSONObject("data");
                        SdkUser sdkUser = new SdkUser(user);
                        EventTracker.getInstance().setUser(sdkUser);
                        EventTracker.getInstance().saveUserData(user);
                        if (stateCallback != null) {
                            stateCallback.onAccountLoaded(sdkUser.getEmail(), sdkUser.getAccountId());
                        }
                        // The email is cached only when it is non-empty, so an account without one
                        // keeps any earlier "user_email".
                        if (!TextUtils.isEmpty(sdkUser.getEmail())) {
                            CacheStore.putString("user_email", sdkUser.getEmail());
                        }
                        if (resultCode == 40009) {
                            String message = json.optString("message");
                            showToast(message);
                        }
                        // Token logins leave the saved channel alone, so showLoginEntry and
                        // autoLogin still see the last explicit channel, such as "Google".
                        if (LeadcodeHandler.loginType != null
                                && LeadcodeHandler.loginType != LoginDialogHandler.LoginType.Token) {
                            String channel = LeadcodeHandler.loginType.name();
                            CacheStore.putString("last_login_channel", channel);
                        }
                        break;
                    }
                    default: {
                        String msg = json.optString("message");
                        // A non-empty "data" array replaces the message with its first element;
                        // for example, {"message":"bad","data":["Password wrong"]} shows "Password
                        // wrong".
                        JSONArray data = json.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            msg = data.getString(0);
                        }
                        if (stateCallback != null) {
                            stateCallback.hideLoading();
                            stateCallback.showMessage(msg);
                        }
                        break;
                    }
                }
            }catch (Exception e) {
                // Any exception from parsing the reply or from the callbacks ends here; loading is
                // hidden and the exception text is shown.
                e.printStackTrace();
                if (stateCallback != null) {
                    stateCallback.hideLoading();
                    stateCallback.showMessage(e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onFailure(HttpRequest request, Exception error) {
            if (stateCallback != null) {
                stateCallback.hideLoading();
                stateCallback.showMessage(error.getLocalizedMessage());
            }
        }
    };

    /**
     * All requests passed to startRequest share this one handler instance.
     */
    private final TranslateListener loginResponseCallback = new LoginResponseListener(this);
    /**
     * The presenter gets this action so that its listeners can reach stateCallback,
     * requestCallback, startRequest and showToast.
     */
    final AccountPresenter accountPresenter = new LoginPresenterImpl(this);

    void startRequest(HttpRequest request) {
        // A null request is dropped without notice, so callers need not check what HttpClient
        // returned.
        if (request == null) {
            return;
        }
        request.setListener(loginResponseCallback);
        request.start();
    }

    void showToast(final String message) {
        // Posting through MainThreadHelper lets showToast be called from any thread, since a Toast
        // must be shown on the main thread.
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onComplete() {
        // Both outcomes reuse the one presenter, so the UI callback registered earlier stays in
        // effect.
        AccountPage.show(AppContext.getActivity(), accountPresenter);
    }

    @Override
    public void onCancel() {
        AccountDialog.show(AppContext.getActivity(), accountPresenter);
    }
}
