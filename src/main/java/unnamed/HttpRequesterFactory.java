package unnamed;

/** Makes the HTTP requester of a url. */
public class HttpRequesterFactory {
    public static HttpRequester create(String url) {
        return new HttpRequester(url);
    }
}
