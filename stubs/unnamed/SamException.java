// Stand-in for the NXP MIFARE SDK's SAM exception (renamed SamException in the code; closed library).
package unnamed;

public class SamException extends DesfireException {
    public SamException(String message, int code) {
        super(message, code);
    }

    public SamException(Throwable cause, String message, int code) {
        super(cause, message, code);
    }
}
