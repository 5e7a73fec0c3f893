package unnamed;

/** A group record submitted to the server (DialogRequestHandler.runGroupRequest). */
public class GroupModel implements java.io.Serializable {
}
