package app.login;

/**
 * One ping reply: its delay in ms, its TTL and its status (0 for a reply).
 */
public class PingRecord {
    private final int delay;
    private final int ttl;
    private final int status;

    public PingRecord(int delay, int ttl, int status) {
        this.delay = delay;
        this.ttl = ttl;
        this.status = status;
    }

    public int getDelay() {
        return delay;
    }

    public int getTtl() {
        return ttl;
    }

    public int getStatus() {
        return status;
    }
}
