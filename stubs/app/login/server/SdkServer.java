/*
 * Stand-in for the account SDK's server: a small HTTP server on 127.0.0.1:18733, the address in the
 * string resource quatetia_server_url. It keeps accounts, orders, messages, download stats and PC
 * codes in memory and answers each call from what it holds, as {"resultCode", "message", "data"}.
 * Provider tokens are checked with the sign-in stand-in, as the real server asks the providers.
 * Test code changes the init config through config(), posts messages with postMessage, issues PC
 * codes with issuePcCode and reads what arrived in orders, stats, cdnErrors, mails and polls.
 */
package app.login.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.login.signin.SignInProviders;

public class SdkServer {
    public static final int PORT = 18733;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    public static final String GAME_ID = "6009";
    /** The one appKey that translate accepts. */
    public static final String TRANSLATE_APP_KEY = "translate-6009";
    /** Seconds the message poll tells the client to wait. */
    public static volatile int pollInterval = 60;
    /** How many message polls arrived. */
    public static final AtomicInteger polls = new AtomicInteger();
    /** What each order call asked for, with its orderNo. */
    public static final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Each download stat batch as it arrived. */
    public static final List<JSONArray> stats = Collections.synchronizedList(new ArrayList<JSONArray>());
    public static final List<String> cdnErrors = Collections.synchronizedList(new ArrayList<String>());
    /** The new password "mailed" to each email by forgetPassword. */
    public static final Map<String, String> mails = new ConcurrentHashMap<>();

    private static final Map<String, String> config = new ConcurrentHashMap<>();
    private static final List<JSONObject> messages = new ArrayList<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    /** Accounts by "device:id", "email:address" and "type:id" of each bound provider or PC. */
    private static final Map<String, Account> index = new HashMap<>();
    /** PC code -> id of the PC client that shows it. */
    private static final Map<String, String> pcCodes = new HashMap<>();
    private static final Random random = new Random();
    private static HttpServer server;

    static {
        config.put("googleId", "standin-google-client");
        config.put("googleGameId", "standin-google-games");
        config.put("FBid", "standin-facebook-app");
        config.put("twitterKey", "standin-twitter-key");
        config.put("twitterSecret", "standin-twitter-secret");
        config.put("lineChannelid", "standin-line-channel");
        config.put("naverId", "standin-naver-client");
        config.put("isOpenHwLogin", "1");
        config.put("openLeadcode", "1");
        config.put("userProtectHtml", URL + "terms");
        config.put("privacyPolicyHtml", URL + "privacy");
        config.put("serviceUrl", URL + "service");
    }

    private static class Account {
        String id, token, email, password, leadcode, thirdType;
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    /** The config that init answers; a provider is off when its value is "". */
    public static Map<String, String> config() {
        return config;
    }

    /** The next polls answer this message first. */
    public static synchronized void postMessage(String id, String content) {
        JSONObject message = new JSONObject();
        try {
            message.put("id", id).put("content", content);
        } catch (Exception ignore) {
        }
        messages.add(0, message);
    }

    /** The code the PC client pcId shows; it works once. */
    public static synchronized String issuePcCode(String pcId) {
        String code = String.format("%06d", random.nextInt(1000000));
        pcCodes.put(code, pcId);
        return code;
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body;
            if ("GET".equals(exchange.getRequestMethod())) {
                body = ("<html><body><h1>" + path + "</h1><p>The " + path + " page of game " + GAME_ID
                        + ".</p></body></html>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else {
                body = answer(path, params(exchange.getRequestBody())).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static Map<String, String> params(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static synchronized String answer(String path, Map<String, String> p) throws Exception {
        System.out.println("SdkServer " + path + " " + p);
        Account account;
        switch (path) {
            case "init":
                return GAME_ID.equals(p.get("gameId")) ? reply(200, "ok", new JSONObject(config))
                        : reply(40010, "Unknown game " + p.get("gameId"), null);
            case "guestLogin":
                account = index.get("device:" + p.get("deviceId"));
                return account != null ? user(account, false) : user(create("device:" + p.get("deviceId"), null), true);
            case "tokenLogin":
                account = session(p);
                return account == null ? expired() : user(account, false);
            case "leadcodeLogin":
                account = accounts.get(p.get("accountId"));
                return account == null || account.leadcode == null || !account.leadcode.equals(p.get("leadcode"))
                        ? reply(40001, "Wrong account id or leadcode", null) : user(account, false);
            case "thirdLogin": {
                String type = p.get("type");
                String id = SignInProviders.verify(type, p.get("thirdToken"));
                if (id == null || (p.get("thirdId") != null && !id.equals(p.get("thirdId")))) {
                    return reply(40003, "The " + type + " sign-in is not valid", null);
                }
                account = index.get(type + ":" + id);
                return account != null ? user(account, false) : user(create(type + ":" + id, type), true);
            }
            case "bindThird": {
                account = session(p);
                String type = p.get("type");
                String id = SignInProviders.verify(type, p.get("thirdToken"));
                if (account == null) {
                    return expired();
                }
                return id == null ? reply(40003, "The " + type + " sign-in is not valid", null) : bind(account, type, id);
            }
            case "bindLeadcode":
                account = session(p);
                if (account == null) {
                    return expired();
                }
                if (p.get("leadcode") == null || p.get("leadcode").isEmpty()) {
                    return reply(40012, "The leadcode is empty", null);
                }
                account.leadcode = p.get("leadcode");
                return user(account, false);
            case "emailLogin":
                account = index.get("email:" + p.get("email"));
                return account == null || !account.password.equals(p.get("password"))
                        ? reply(40006, "Wrong email or password", null) : user(account, false);
            case "register": {
                String email = p.get("email");
                if (email == null || p.get("password") == null) {
                    return reply(40013, "Email and password are needed", null);
                }
                if (index.containsKey("email:" + email)) {
                    return reply(40007, email + " is already registered", null);
                }
                account = session(p);
                if (account == null || account.email != null) {
                    account = create(null, null);
                }
                account.email = email;
                account.password = p.get("password");
                index.put("email:" + email, account);
                return user(account, true);
            }
            case "forgetPassword":
                account = index.get("email:" + p.get("email"));
                if (account == null) {
                    return reply(40008, p.get("email") + " is not registered", null);
                }
                account.password = Integer.toString(100000 + random.nextInt(900000));
                mails.put(account.email, account.password);
                return reply(200, "A new password was sent to " + account.email, null);
            case "message": {
                polls.incrementAndGet();
                JSONObject data = new JSONObject();
                data.put("message", new JSONArray(messages));
                data.put("interval", pollInterval);
                return reply(200, "ok", data);
            }
            case "order": {
                account = session(p);
                if (account == null) {
                    return expired();
                }
                String orderNo = GAME_ID + System.currentTimeMillis() + orders.size();
                orders.add(new JSONObject(p).put("orderNo", orderNo));
                return reply(200, "ok", new JSONObject().put("orderNo", orderNo));
            }
            case "translate":
                if (!TRANSLATE_APP_KEY.equals(p.get("appKey"))) {
                    return reply(40011, "Unknown appKey " + p.get("appKey"), null);
                }
                return reply(200, "ok", new JSONObject().put("result", "[" + p.get("to") + "] " + p.get("from")));
            case "pcLogin": {
                String pcId = pcCodes.remove(p.get("code"));
                if (pcId == null) {
                    return reply(40014, "Wrong PC code", null);
                }
                account = index.get("pc:" + pcId);
                return account != null ? user(account, false) : user(create("pc:" + pcId, "pc"), true);
            }
            case "pcBind": {
                account = session(p);
                if (account == null) {
                    return expired();
                }
                String pcId = pcCodes.remove(p.get("code"));
                return pcId == null ? reply(40014, "Wrong PC code", null) : bind(account, "pc", pcId);
            }
            case "stat":
                stats.add(new JSONArray(p.get("records")));
                return reply(200, "ok", null);
            case "cdnError":
                cdnErrors.add(p.get("er"));
                return reply(200, "ok", null);
            default:
                return reply(40400, "Unknown call " + path, null);
        }
    }

    /** The account of accountId when token is its token, else null. */
    private static Account session(Map<String, String> p) {
        Account account = accounts.get(p.get("accountId"));
        return account != null && account.token.equals(p.get("token")) ? account : null;
    }

    private static Account create(String key, String thirdType) {
        Account account = new Account();
        account.id = Integer.toString(10000000 + accounts.size());
        account.token = UUID.randomUUID().toString();
        account.thirdType = thirdType;
        accounts.put(account.id, account);
        if (key != null) {
            index.put(key, account);
        }
        return account;
    }

    /** 40009 when this provider account is already bound to this account. */
    private static String bind(Account account, String type, String id) throws Exception {
        Account owner = index.get(type + ":" + id);
        if (owner == account) {
            return reply(40009, "This " + type + " account is already bound", json(account, false));
        }
        if (owner != null) {
            return reply(40005, "This " + type + " account is bound to another account", null);
        }
        index.put(type + ":" + id, account);
        account.thirdType = type;
        return user(account, false);
    }

    private static String expired() throws Exception {
        return reply(40002, "Login expired, please log in again", null);
    }

    private static String user(Account account, boolean isRegister) throws Exception {
        return reply(200, "ok", json(account, isRegister));
    }

    private static JSONObject json(Account account, boolean isRegister) throws Exception {
        return new JSONObject().put("accountId", account.id).put("token", account.token).put("email", account.email)
                .put("thirdType", account.thirdType).put("isRegister", isRegister ? 1 : 0);
    }

    private static String reply(int resultCode, String message, JSONObject data) throws Exception {
        return new JSONObject().put("resultCode", resultCode).put("message", message).put("data", data).toString();
    }
}
