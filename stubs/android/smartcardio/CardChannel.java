// Stand-in for android.smartcardio (the javax.smartcardio API shape; not in the Android SDK): the logical channel to a card.
package android.smartcardio;

public abstract class CardChannel {
    public abstract ResponseAPDU transmit(CommandAPDU command) throws CardException;
}
