package app.login;

import android.app.Activity;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.util.UtilActivity;

import java.util.ArrayList;
import java.util.List;

import app.login.signin.SignInProviders;

/**
 * Holds what the SDK's parts share: the login state listeners, the registered action listener, the
 * game's account and payment listeners, the message listener, the PC login and the sign-in
 * launchers.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private final List<LoginStateListener> listeners = new ArrayList<>();
    private final PcLogin pcLogin = new PcLogin();
    private ActionListener actionListener;
    private AccountListener accountListener;
    private PaymentListener paymentListener;
    private MessageListener messageListener;

    /** Shows a message from the server to the player. */
    public interface MessageListener {
        void onMessage(String content);
    }

    /** Opens one provider's sign-in and hands its answer to the listener. */
    public static class SignInLauncher {
        private final String provider;

        SignInLauncher(String provider) {
            this.provider = provider;
        }

        public void show(Activity activity, ShowListener listener) {
            SignInProviders.signIn(activity, provider, listener);
        }
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void addListener(LoginStateListener listener) {
        listeners.add(listener);
    }

    public List<LoginStateListener> getListeners() {
        return listeners;
    }

    /** The plug-in's login flow; a later one replaces an earlier one. */
    public void addActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public AccountListener getAccountListener() {
        return accountListener;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public PaymentListener getPaymentListener() {
        return paymentListener;
    }

    public void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /** name is a UtilActivity.LoginActivity name. */
    public SignInLauncher startLoginActivity(String name) {
        switch (UtilActivity.LoginActivity.valueOf(name)) {
            case GoogleLogin:
                return new SignInLauncher("google");
            case FBLogin:
                return new SignInLauncher("facebook");
            case TwitterLogin:
                return new SignInLauncher("twitter");
            case LineLogin:
                return new SignInLauncher("line");
            case HwLogin:
                return new SignInLauncher("huawei");
            default:
                return new SignInLauncher("googlegame");
        }
    }

    public SignInLauncher startNaverLogin() {
        return new SignInLauncher("naver");
    }

    public PcLogin getPcLogin() {
        return pcLogin;
    }
}
