package unnamed;

/** The conference server client; its address comes from the server config (common_https). */
public class ConferenceApi {
    public static String urlTemplate = "";
}
