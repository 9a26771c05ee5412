/*
 * Collects download progress reports away from the caller's thread and sends error reports at
 * once. report() posts a RecordTask to the single background HandlerThread owned by the lazily
 * built instance. Each task wraps its arguments in a DownloadRecord and adds it to the StatItem
 * kept for that name and version. An item that reports being sent is replaced by a new one.
 * reportError skips the queue and starts an HTTP post directly.
 */
package app.login;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDN 资源下载统计上报
 */
public class DownloadStatReporter {
    private static DownloadStatReporter instance;
    private Handler handler;
    /**
     * Keyed by DownloadRecord.key(), e.g. name "res" and version "3" give "res_3"; access is
     * guarded by a lock on the map itself.
     */
    private Map<String/*name + version*/, StatItem> records = new HashMap<>();

    private DownloadStatReporter() {
        // One dedicated thread for all record tasks, so they run one at a time in post order.
        HandlerThread thread = new HandlerThread("count_time_handler_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and one thread.
     */
    private static synchronized DownloadStatReporter getInstance() {
        if (instance == null)
            instance = new DownloadStatReporter();
        return instance;
    }

    public static void report(String name, String version, long size, long current, float speed) {
        getInstance().enqueue(name, version, size, current, speed);
    }

    public static void reportError(String error) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("er", error);
        HttpClient.post("cdnError", params).start();
    }

    private void enqueue(String name, String version, long size, long current, float speed) {
        handler.post(new RecordTask(name, version, size, current, speed));
    }

    class RecordTask implements Runnable {
        String name;
        String version;
        long size;
        long current;
        float speed;

        public RecordTask(String name, String version, long size, long current, float speed) {
            this.name = name;
            this.version = version;
            this.size = size;
            this.current = current;
            this.speed = speed;
        }

        @Override
        public void run() {
            synchronized (records) {
                // startTime is the moment the task runs on the background thread, not the moment
                // report() was called.
                DownloadRecord record = new DownloadRecord(name, version, size, current, speed, System.currentTimeMillis());
                StatItem item = records.get(record.key());
                // A missing or already-sent item is replaced, so records arriving after a send
                // start a new StatItem under the same key.
                if (item == null || item.isSent()) {
                    item = StatItem.create();
                    records.put(record.key(), item);
                }
                item.add(record);
            }
        }
    }

    public class DownloadRecord implements JsonSerializable {
        private String name, version;
        private long size, current;
        private float speed;
        private long startTime;

        public DownloadRecord(String name, String version, long size, long current, float speed, long startTime) {
            this.name = name;
            this.version = version;
            this.size = size;
            this.current = current;
            this.speed = speed;
            this.startTime = startTime;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                // Every value is stored as a string; concatenating with "" turns a null name or
                // version into "null".
                object.put("name", name + "");
                object.put("version", version + "");
                object.put("size", size + "");
                object.put("current", current + "");
                object.put("speed", speed + "");
                // Whole seconds since the record was made, measured when toJson runs: startTime
                // 10,000 and now 12,500 give 2500 / 1000 = 2, sent as "2".
                object.put("downloadTime", "" + (System.currentTimeMillis() - startTime) / 1000 + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        public String key() {
            return name + "_" + version;
        }
    }
}
