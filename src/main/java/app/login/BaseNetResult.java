package app.login;

/**
 * What every network probe result has: the address probed and when.
 */
public class BaseNetResult {
    protected String dstIp;
    protected long timestamp;

    public void setDstIp(String dstIp) {
        this.dstIp = dstIp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
