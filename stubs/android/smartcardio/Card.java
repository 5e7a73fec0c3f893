// Stand-in for android.smartcardio (the javax.smartcardio API shape; not in the Android SDK): a card in a reader.
package android.smartcardio;

public abstract class Card {
    /** The channel that APDUs go through. */
    public abstract CardChannel getBasicChannel();
}
