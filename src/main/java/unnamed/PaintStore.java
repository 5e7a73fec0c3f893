package unnamed;

/** The paints a drawing keeps while it is open (DrawView); release() lets them go when it closes. */
public class PaintStore {
    public void release() {
    }
}
