package unnamed;

/** Result codes of the map searches. */
public class SearchError {
    public enum ErrorCode {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
