/*
 * Holds one ping measurement's TTL, average delay and loss rate, on top of the destination IP and
 * timestamp inherited from BaseNetResult. toJson combines them with network details and per-probe
 * records into a JSON string for reporting.
 */
package app.login;

import com.quatetia.netanalysis.UCNetAnalysisManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingResult extends BaseNetResult {
    private int ttl;
    private int delay;
    private int lossRate;
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
    public void setDelay(int delay) {
        this.delay = delay;
    }
    public void setLossRate(int loss) {
        this.lossRate = loss;
    }

    /**
     * Returns null if anything throws, such as a null networkInfo or telephony object; records
     * must be non-null, and each becomes one JSON object in list order.
     */
    public String toJson(NetworkInfo2 networkInfo,String target, List<PingRecord> records) {
        JSONObject object = new JSONObject();
        try {
            object.put("sourceIp", "");
            object.put("targetIp", dstIp);
            object.put("target", target);
            object.put("averageDelay", delay);
            object.put("packageLossRate", lossRate);
            object.put("netStatus", networkInfo.getStatus().getValue());
            object.put("signalStrength", networkInfo.getSignalStrength());
            object.put("ttl", this.ttl);
            // Roaming is sent as 1 or 0, while metered stays a boolean.
            object.put("roaming", networkInfo.getTelephony().isRoaming() ? 1 : 0);
            object.put("metered", networkInfo.isMetered());
            object.put("index", UCNetAnalysisManager.肌緭);
            JSONArray jsonArray = new JSONArray();
            for (PingRecord record : records) {
                JSONObject recordJson = new JSONObject();
                recordJson.put("delay", record.getDelay());
                recordJson.put("ttl", record.getTtl());
                recordJson.put("status", record.getStatus());
                jsonArray.put(recordJson);
            }
            object.put("records", jsonArray);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Debug text only; toJson, not this method, builds the reported form.
        return "PingDataBean{" +
                "TTL=" + ttl +
                ", delay=" + delay +
                ", loss=" + lossRate +
                ", dst_ip='" + dstIp + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
