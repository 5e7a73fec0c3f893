package unnamed;

/** An item record added or updated on the server (DialogRequestHandler.runItemRequest/B). */
public class ItemModel implements java.io.Serializable {
}
