package unnamed;

/** The photo a form is waiting for: its slot, until the picture is read back. */
public class PhotoUtil {
    public static String pendingView;

    /** The awaited photo has been read. */
    public static void reset() {
        pendingView = null;
    }
}
