package unnamed;

/** An item bean added or updated on the server (DialogRequestHandler.runBeanRequest/B). */
public class ItemBean implements java.io.Serializable {
}
