/*
 * Polls a server for messages on one background thread and hands each new message to the SDK's
 * message listener on the main thread. startPolling starts a PollThread whose loop calls pollOnce
 * while running is true. Each pollOnce makes one request and reads only the first message. It
 * skips ids already stored in CacheStore, then sleeps for the server's interval or two minutes.
 * The cache entry written on delivery is what stops the same id from being delivered again.
 */
package app.login;

import android.text.TextUtils;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息拉取者
 */

public class MessagePoller {

    /**
     * The holder class creates INSTANCE on the first getInstance call, and class initialisation
     * guarantees a single creation.
     */
    public static MessagePoller getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static class SingletonHolder {
        private final static MessagePoller INSTANCE = new MessagePoller();
    }

    private PollThread pollThread;

    /**
     * Only the first call creates and starts the thread; later calls do nothing while pollThread
     * is set.
     */
    public void startPolling() {
        if (pollThread == null) {
            pollThread = new PollThread() {
                @Override
                public void run() {
                    while (running) {
                        pollOnce();
                    }
                }
            };
            pollThread.start();
        }
    }


    /**
     * Blocks for the whole poll, sleep included, so each loop iteration is one request followed by
     * one wait.
     */
    final void pollOnce() {
        String responseText = buildRequest().execute();
        if (responseText != null) {
            try {
                JSONObject object = new JSONObject(responseText);
                final int resultCode = object.optInt("resultCode");
                try {
                    JSONObject data = object.optJSONObject("data");
                    JSONArray array = data.optJSONArray("message");
                    // Only the first entry is read; array.length() is logged but the other entries
                    // are ignored.
                    JSONObject messageItem = array.optJSONObject(0);
                    final String msgId = messageItem.optString("id");
                    final String content = messageItem.optString("content");
                    Logger.log("message size " + array.length() + "msg: " + content);
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(msgId)) {
                        // An id already present in CacheStore was delivered before and is skipped.
                        if (CacheStore.get("msgId" + msgId, null) == null) {
                            MainThreadHelper.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Caching the id marks the message as delivered for later
                                    // polls, even when no listener is set.
                                    CacheStore.put("msgId" + msgId, content);
                                    if (SdkManager.getInstance().getMessageListener() != null) {
                                        SdkManager.getInstance().getMessageListener().onMessage(content);
                                    }
                                }
                            }, 5);
                        }
                    }
                } catch (Exception e) {
                    //没有VIP信息
                    Logger.log("没有VIP信息");
                }

                if (resultCode == 200) {
                    try {
                        JSONObject data = object.optJSONObject("data");
                        // The interval is in seconds with a default of 120; e.g. "interval": 30
                        // sleeps 30 × 1000 = 30,000 ms.
                        int second = data.optInt("interval", 120 /*默认时间间隔120秒*/);
                        Thread.sleep(1000 * second);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An InterruptedException thrown here escapes to the outer catch, which
                        // waits another two minutes.
                        Thread.sleep(1000 * 120);
                    }
                } else {
                    // Any resultCode other than 200 waits a fixed two minutes, including a missing
                    // one, which reads as 0.
                    Thread.sleep(1000 * 120);
                }
            } catch (Exception e) {
                //出错了暂停两分钟再搞
                e.printStackTrace();
                try {
                    // Unparsable response text also lands here and waits 1000 × 120 = 120,000 ms
                    // before the next poll.
                    Thread.sleep(1000 * 120);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            try {
                Thread.sleep(1000 * 120);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }


    private HttpRequest buildRequest() {
        return HttpClient.getRequest();
    }

    /**
     * Sets running before the thread starts, so the loop in run() sees true on its first check.
     */
    class PollThread extends Thread {
        boolean running;

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }
    }
}
