package ei;

/** Settings the whole app shares. */
public final class AppConstants {

    /**
     * Where HttpClient sends its requests. Tests and the start command point it at the server
     * stand-in's url() on this machine.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /** The organisation this app belongs to, until a login names it. */
    public static final String ORG_ID = "demo-org";

    public static final String SUPPORT_EMAIL = "support@example.com";

    private AppConstants() {}
}
