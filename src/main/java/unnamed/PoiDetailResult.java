package unnamed;

/** The details of one place: its name and address. */
public class PoiDetailResult {
    public SearchError.ErrorCode error;
    private final String title;
    private final String address;

    public PoiDetailResult(SearchError.ErrorCode error, String title, String address) {
        this.error = error;
        this.title = title;
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }
}
