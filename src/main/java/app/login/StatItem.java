package app.login;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The download records of one name and version. When a record's current reaches its size the
 * batch is complete: all records go to the server in one request and the item counts as sent.
 */
public class StatItem {
    private final List<DownloadStatReporter.DownloadRecord> records = new ArrayList<>();
    private boolean sent;

    public static StatItem create() {
        return new StatItem();
    }

    public boolean isSent() {
        return sent;
    }

    public void add(DownloadStatReporter.DownloadRecord record) {
        records.add(record);
        JSONObject json = record.toJson();
        if (Long.parseLong(json.optString("current")) < Long.parseLong(json.optString("size"))) {
            return;
        }
        JSONArray batch = new JSONArray();
        for (DownloadStatReporter.DownloadRecord r : records) {
            batch.put(r.toJson());
        }
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("records", batch.toString());
        HttpClient.post("stat", params).start();
        sent = true;
    }
}
