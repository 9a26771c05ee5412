/*
 * Connects the Cocos2d-x game to QuatetiaSDK: applicationOnCreate starts the SDK and registers
 * account and payment listeners, and each listener forwards its event to NativeAgent as an event
 * name, an int code and a string or JSON payload. Static wrappers pass game calls such as login,
 * payment, server and role reports, event tracking and translation straight to QuatetiaSDK. The
 * static flags _isInit and _hasLogin are written from SDK callbacks and read by hasInit and
 * hasLogin. applicationOnCreate must run before the SDK is used, and the Firebase messaging token
 * is fetched and forwarded only after init succeeds.
 */
package org.cocos2dx.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game side and QuatetiaSDK. SDK events go back through NativeAgent, and the
 * init and login state is kept in static fields so the static wrappers can read it without an
 * instance.
 */
public class TianYouSDK
{
    /**
     * Set by setActivity or initWithActivity and null until then; in this class it is read only by
     * getActivity.
     */
    private Cocos2dxActivity _activity;
    private static TianYouSDK instance;
    /**
     * Set true by didLoginSuccess and false by didLogout, so it reports false before any login
     * callback has arrived.
     */
    private static boolean _hasLogin = false;
    private static final String TAG = "QuatetiaSDK";
    /**
     * Set true only in onInitializeSuccess; a failed init leaves it false.
     */
    private static boolean _isInit = false;


    public static TianYouSDK getInstance()
    {
        if (instance == null)
            instance = new TianYouSDK();
        return instance;
    }

    private TianYouSDK()
    {
        this._activity = null;
    }

    /**
     * Must run before the other QuatetiaSDK calls here, since every SDK event reaches the game
     * only through the listeners registered in this method.
     */
    public void applicationOnCreate(Context context)
    {
        Log.e(TAG, "applicationOnCreate");
        //Notice: must do this function before use
        QuatetiaSDK.init((Application) context.getApplicationContext(), "6009", new InitializeListener() {

            public void onInitializeFailure(String errorMessage) {
                // On failure the check result is 0 and _isInit stays false.
                NativeAgent.getInstance().setCheckVersionRet(0);
                Log.e(TAG, "Error message: " + errorMessage);
            }

            public void onInitializeSuccess() {
                // Result and type are stored on NativeAgent before init is marked done and the
                // game is notified with code 0 and an empty payload.
                NativeAgent.getInstance().setCheckVersionRet(1);
                NativeAgent.getInstance().setCheckVersionType(1201);
                _isInit = true;
                NativeAgent.getInstance().AgentCallback("onInitializeSuccess",0,"");
                Log.e(TAG, "onInitializeSuccess");





                // The token arrives asynchronously through the listener below, some time after the
                // game has seen onInitializeSuccess.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // A failed fetch is only logged, so the game gets no
                                // firebaseMessaging event at all.
                                if (!task.isSuccessful()) {
                                    Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }


                                // Get new FCM registration token
                                String token = task.getResult();

                                Log.e(TAG, "addOnCompleteListener : " + token);
                                NativeAgent.getInstance().AgentCallback("firebaseMessaging",0,token);
                            }


                        });
            }

        });


        //Add account Callback
        QuatetiaSDK.setAccountListener(new AccountListener() {

            //Override didLoginSuccess operation
            public void didLoginSuccess(String userID, String session) {
                // The flag is set before the JSON is built, so hasLogin is true even if building
                // or sending the payload throws.
                _hasLogin = true;
                try {
                    // Payload is {accountId: userID, token: session}; any exception is only
                    // printed, and the game then receives no didLoginSuccess event.
                    JSONObject json = new JSONObject();
                    json.put("accountId", userID);
                    json.put("token", session);
                    NativeAgent.getInstance().AgentCallbackEx("didLoginSuccess",0,json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Override didLogout operation
            public void didLogout() {
                Log.e(TAG, "eskyfunsdk....logout");

                _hasLogin = false;
                NativeAgent.getInstance().AgentCallback("didLogout",0,"");
            }

            //Override didBindSuccess operation
            public void didBindSuccess(String userID, String session) {
                // Same payload shape as login, but a bind does not change _hasLogin.
                JSONObject json = new JSONObject();
                try {
                    json.put("accountId", userID);
                    json.put("token", session);
                    NativeAgent.getInstance().AgentCallbackEx("didBindSuccess",0,json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });


        // Add recharge callback
        QuatetiaSDK.setPaymentListener(new PaymentListener() {

            // Setup failure is only logged; nothing is forwarded to the game.
            public void setupHelperFailed(String error) {
                Log.e(TAG, "Quatetia SDK set up payment failure " + error);
            }

            public void paymentStart(String orderNo) {
                Log.e(TAG, "start billing： " + orderNo);
                NativeAgent.getInstance().AgentCallback("paymentStart",0,orderNo);
            }

            public void paymentFailed(String error) {
                Log.e(TAG, "Billing failure " + error);
                // Failure is also sent with code 0, so the game tells payment outcomes apart by
                // event name, not by code.
                NativeAgent.getInstance().AgentCallback("paymentFailed",0,error);
            }

            public void paymentSuccess(String googleOrderId) {
                Log.e(TAG, "Billing Success " + googleOrderId);
                NativeAgent.getInstance().AgentCallback("paymentSuccess",0,googleOrderId);

            }

            public void otherPaymentFinish() {
                Log.e(TAG, "Billing finish");
                NativeAgent.getInstance().AgentCallback("otherPaymentFinish",0,"");
            }
        });

    }

    public void setActivity(Cocos2dxActivity activity)
    {
        this._activity = activity;
    }

    /**
     * Reads the channel from the HGameSdkConfig singleton and logs it under a separate tag.
     */
    public static String getChannelID() {

        String id = HGameSdkConfig.getInstance().getChannel();
        Log.v("TianYouSDK", "getChannelID id = " + id);

        return id;
    }

    public static String getPlatformID() {

        String id = HGameSdkConfig.getInstance().getPlatform();
        Log.v("TianYouSDK", "getPlatformID id = " + id);

        return id;
    }

    public Cocos2dxActivity getActivity()
    {
        return _activity;
    }

    /**
     * Stores the activity on the singleton, then calls init, whose body is empty, so storing the
     * activity is the only effect.
     */
    public static void initWithActivity(Cocos2dxActivity activity)
    {
        TianYouSDK.getInstance().setActivity(activity);
        TianYouSDK.getInstance().init();
    }

    public void init()
    {
    }

    public void checkVersion()
    {
    }

    /**
     * Opens the SDK login view and sends a tracking event with one first_open parameter on every
     * call; the login result arrives later through didLoginSuccess.
     */
    public static void login()
    {
        Log.v(TAG, "login");


        QuatetiaSDK.showLoginView();


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("first_open", "first_open");
        QuatetiaSDK.trackEvent("abc", map);

    }
    public static boolean hasInit()
    {
        return _isInit;
    }

    public static boolean hasLogin()
    {
        return _hasLogin;
    }

    /**
     * Fixed answers: no user center, while the forum reported here is the dialog shown by
     * openForum.
     */
    public static boolean hasCenter()
    {
        return false;
    }

    public static boolean hasForum()
    {
        return true;
    }

    public boolean hasService()
    {
        return false;
    }

    public void openCenter()
    {
    }

    /**
     * Progress values are forwarded unchanged, with no range check on percentage here.
     */
    public static void onGameResLoading(String resourceName,
                                           String resourceType, long size, long totalSize, float percentage)
    {
        Log.i(TAG, "onGameResourceLoading ");
        QuatetiaSDK.onGameResourceLoading(resourceName, resourceType, size,
                totalSize, percentage);
    }

    /**
     * The game learns the logout finished through didLogout, which clears _hasLogin.
     */
    public static void logout()
    {
        Log.i(TAG, "logout ");
        QuatetiaSDK.logout();
    }

    public static int getLogoutType()
    {
        return 0;
    }

    /**
     * All four keys are required, since getString throws JSONException when one is missing.
     * Example: {"productId":"p1","price":"0.99","currency":"USD","extra":"x"} builds
     * PaymentParam("p1", "0.99", "USD", "x").
     */
    private static PaymentParam createParam(JSONObject jsonObject) throws JSONException {
        String productId = jsonObject.getString("productId");
        String price = jsonObject.getString("price");
        String currency = jsonObject.getString("currency");
        String extra = jsonObject.getString("extra");

        Log.v(TAG, "createParam : " + productId + "price :" + price);


        return new PaymentParam(productId, price, currency, extra);
    }

    /**
     * Parses the JSON, builds the PaymentParam and starts the default payment; the outcome comes
     * back through the payment listener set in applicationOnCreate, and parse errors propagate as
     * JSONException.
     */
    public static void pay(String param) throws JSONException
    {
        JSONObject jsonObject = null;
        if (!param.equals("")) {
            jsonObject = new JSONObject(param);
        }

        Log.v(TAG, "pay");
        PaymentParam p = createParam(jsonObject);
        QuatetiaSDK.paymentDefault(p);

    }

    public void exit()
    {
    }



    public static void openForum()
    {
        Log.i(TAG, "showQiYuDialog ");
        // The forum entry point shows the SDK's showQiYuDialog dialog.
        QuatetiaSDK.showQiYuDialog();
    }



    public void openService()
    {
    }

    public void showToolBar()
    {
    }

    public void hideToolBar()
    {
    }

    public boolean hasToolBar()
    {
        return false;
    }


    public static void showLoginView()
    {
        Log.i(TAG, "showLoginView ");
        QuatetiaSDK.showLoginView();
    }


    public static boolean checkAccountBind()
    {
        // Only queries the current bind state; showBindDialog is the call that opens the bind UI.
        boolean isBinded = QuatetiaSDK.accountIsBinded();
        Log.i(TAG, "is bind or not: " + isBinded);
        return isBinded;
    }

    public static void showBindDialog()
    {
        Log.i(TAG, "showBindDialog ");
        QuatetiaSDK.showBindDialog();
    }


    public void afterPermissionRequestSuccess()
    {

    }


    public static void selectGameServer(String GameServerId,String GameServerName)
    {
        Log.i(TAG, "selectGameServer " + GameServerId);
        QuatetiaSDK.selectGameServer(GameServerId,GameServerName);
    }

    public static void createGameRole(String GameRoleLevel,String GameRoleId)
    {
        Log.i(TAG, "createGameRole " + GameRoleLevel);
        QuatetiaSDK.createGameRole(GameRoleLevel,GameRoleId);
    }

    public static void enterGame(String GameRoleId,String GameRoleLevel,int vipLevel)
    {
        Log.i(TAG, "enterGame " + GameRoleId);
        QuatetiaSDK.enterGame(GameRoleId,GameRoleLevel,vipLevel);
    }


    public static void roleLevelUpgrade(int GameRoleLevel)
    {
        QuatetiaSDK.roleLevelUpgrade(GameRoleLevel);
    }


    /**
     * Example: trackEventNum("level", "id", 5) sends event level with parameters {id: 5}, keeping
     * the value an Integer.
     */
    public static void trackEventNum(String key,String stringKey, int s_id)
    {
        /**
         * Note:The key is the eventName,
         *	the stringKey is the parameter name,
         *	the s_id is the parameter value
         */

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(stringKey, s_id);
        QuatetiaSDK.trackEvent(key,map);
    }

    public static void trackEvent(String key,String stringKey, String s_id)
    {
        /**
         * Note:The key is the eventName,
         *	the stringKey is the parameter name,
         *	the s_id is the parameter value
         */

        Map<String, Object> map = new HashMap<String, Object>();
        // Same as trackEventNum, but the value is stored as a String.
        map.put(stringKey, s_id);

        QuatetiaSDK.trackEvent(key,map);


    }


    public static void trackEventEx(String type) throws JSONException
    {
        // Only parses the JSON; no event is sent
        if (!type.equals("")) {
            new JSONObject(type);
        }
    }

    public static void translate(String appKey,String fromLanguage,String toLanguage)
    {

        // Each stage uses its own code: 4 for start with an empty payload, 0 for success with the
        // translated text, 1 for failure with the error message.
        QuatetiaSDK.translate(appKey,fromLanguage,toLanguage,new TranslationCallback() {
            @Override
            public void onTranslateStart() {
                NativeAgent.getInstance().AgentCallback("translateStart",4,"");
            }

            @Override
            public void onTranslateSuccess(String translateResult) {

                Log.i(TAG, "eskyfunsdk....translate...success:" + translateResult);

                NativeAgent.getInstance().AgentCallback("translateSuccess",0,translateResult);

            }

            @Override
            public void onTranslateFailed(String errorMessage) {

                Log.i(TAG, "eskyfunsdk....translate...failed:" +errorMessage);

                NativeAgent.getInstance().AgentCallback("translateFailed",1,errorMessage);
            }
        });
    }
}
