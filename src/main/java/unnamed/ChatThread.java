package unnamed;

/** A chat screen's conversation. */
public class ChatThread {
    /** Declared in the order of SIXmppThreadInfo.Type: callers compare the two by ordinal. */
    public enum ThreadType { P2P, GROUP, BATCH }
}
