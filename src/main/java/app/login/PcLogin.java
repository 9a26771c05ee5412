/*
 * login shows an input dialog on the activity last resumed, and its OK button passes the trimmed
 * code to send. send builds HttpClient.pcLogin, attaches a TranslateListener and starts the
 * request. On resultCode 200 the user becomes EventTracker's user and "PC" is saved as the last
 * login channel. The bind path then stores the data and tells the account listener of the bind.
 * The login path stores the data and reports sign-up or login, which tells the game and starts
 * message polling.
 */
package app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * Login with the PC client: the player types the code that the PC client shows. Without bind the
 * code logs in to the account of that PC; with bind the PC is bound to the current account.
 */
public class PcLogin {

    /** showDialog: show a progress dialog while the server checks the code. */
    public void login(final boolean showDialog, final boolean bind) {
        // AppContext.getActivity is null until an activity has resumed after AppContext.init, so
        // this needs a resumed activity.
        final Activity activity = AppContext.getActivity();
        final EditText codeEdit = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("PC login")
                .setMessage("Enter the code shown by the PC client")
                .setView(codeEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed; an empty code is still sent and left to
                        // the server to reject.
                        send(activity, codeEdit.getText().toString().trim(), showDialog, bind);
                    }
                })
                .show();
    }

    private void send(final Activity activity, String code, final boolean showDialog, final boolean bind) {
        SdkUser current = EventTracker.getInstance().getUser();
        // Binding needs this run's user, because pcBind sends its accountId and token; with none,
        // a toast is shown and nothing is sent.
        if (bind && current == null) {
            Toast.makeText(activity, "User has been logged out", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpRequest request = HttpClient.pcLogin(code, bind ? current : null);
        request.setListener(new TranslateListener() {
            // Stays null when showDialog is false, which is why dismiss checks for null.
            ProgressDialog progress;

            @Override
            public void onStart(HttpRequest request) {
                if (showDialog) {
                    progress = ProgressDialog.show(activity, null, "Please wait...");
                }
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject json) {
                // Dismissed before the result is checked, so the progress closes on a refusal as
                // well as on success.
                dismiss();
                // optInt gives 0 when resultCode is absent, so a missing code is handled as a
                // refusal and the server's message is shown.
                if (json.optInt("resultCode") != 200) {
                    Toast.makeText(activity, json.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                SdkUser user = new SdkUser(data);
                EventTracker.getInstance().setUser(user);
                CacheStore.putString("last_login_channel", "PC");
                if (bind) {
                    // saveUserData stores the data and calls didBindSuccess; no login event is
                    // logged and polling is not started.
                    EventTracker.getInstance().saveUserData(data);
                } else {
                    EventTracker.getInstance().setUserData(data);
                    // isRegister 1 marks a new account, logged as sign_up; any other value is
                    // logged as login. Both call didLoginSuccess and start the message poll.
                    if (user.getIsRegister() == 1) {
                        EventTracker.getInstance().onRegister(user);
                    } else {
                        EventTracker.getInstance().onLogin(user);
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception error) {
                dismiss();
                // Network failure: the exception's localized message is shown as a toast.
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            private void dismiss() {
                if (progress != null) {
                    progress.dismiss();
                }
            }
        });
        request.start();
    }
}
