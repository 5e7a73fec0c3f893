// Stand-in for the NXP MIFARE SDK's reader exception (renamed ReaderException in the code; closed library): a reader that fails to close.
package unnamed;

public class ReaderException extends RuntimeException {
    public ReaderException(Throwable cause) {
        super(cause);
    }
}
