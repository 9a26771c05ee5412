package app.login;

/**
 * What every network probe result has: the address probed and when.
 */
public class BaseNetResult {
    protected String dstIp;
    protected long timestamp;
}
