// Stand-in for the NXP MIFARE SDK's smart-card exception (renamed DesfireException in the code; closed library): a message and an error code.
package unnamed;

public class DesfireException extends RuntimeException {
    public DesfireException(String message, int code) {
        super(message + " (" + code + ")");
    }

    public DesfireException(Throwable cause, String message, int code) {
        super(message + " (" + code + ")", cause);
    }
}
