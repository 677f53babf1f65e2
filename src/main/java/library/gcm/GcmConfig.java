package library.gcm;

/** Push messaging configuration. */
public class GcmConfig {

    /** Placeholder sender id of the push project. */
    public static final String SENDER_ID = "000000000000";
}
