// Stand-in for android.smartcardio (the javax.smartcardio API shape; not in the Android SDK): a failed exchange with a card.
package android.smartcardio;

public class CardException extends Exception {
    public CardException(String message) {
        super(message);
    }
}
