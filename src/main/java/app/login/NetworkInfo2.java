/*
 * Immutable record of the network state: the connection status, signal strength, telephony roaming
 * flag and whether the network is metered. Every field is set once in the constructor and read
 * through its getter.
 */
package app.login;

/**
 * The state of the network a probe ran on.
 */
public class NetworkInfo2 {
    public enum Status {
        NONE(0), WIFI(1), MOBILE(2);

        /**
         * An explicit code, so reordering the constants, which changes their ordinal, keeps NONE
         * 0, WIFI 1 and MOBILE 2.
         */
        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The roaming flag of the mobile connection.
     */
    public static class Telephony {
        private final boolean roaming;

        public Telephony(boolean roaming) {
            this.roaming = roaming;
        }

        public boolean isRoaming() {
            return roaming;
        }
    }

    private final Status status;
    private final int signalStrength;
    private final Telephony telephony;
    private final boolean metered;

    public NetworkInfo2(Status status, int signalStrength, Telephony telephony, boolean metered) {
        this.status = status;
        this.signalStrength = signalStrength;
        this.telephony = telephony;
        this.metered = metered;
    }

    public Status getStatus() {
        return status;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public Telephony getTelephony() {
        return telephony;
    }

    public boolean isMetered() {
        return metered;
    }
}
