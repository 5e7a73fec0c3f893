/*
 * Sends a request through an HttpStack and returns the HttpResponse only for status 200. Every
 * other outcome becomes a thrown exception: timeouts, bad URLs, transport failures and non-200
 * replies each map to their own type.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 网络请求类
 * 
 */
public class RequestPerformer {

    protected final HttpStack transport;

    public RequestPerformer(HttpStack transport) {
        this.transport = transport;
    }

    /**
     * 开启请求
     * 
     * @param request
     * @return HttpResponse
     */
    public HttpResponse execute(BaseRequest2<?> request) throws AuthFailureException,
            EmptyResponseException, NetworkException, ServerException, TimeoutException {
        HttpResponse httpResponse = null;
        try {
            httpResponse = transport.performRequest(request);
            int statusCode = httpResponse.statusCode;
            if (statusCode != 200) {
                // A non-200 status is turned into an IOException so the catch below can classify
                // it with the response in hand. A null body is checked first, then 401 or 403
                // becomes AuthFailureException, and anything else becomes ServerException.
                throw new IOException();
            }
            return httpResponse;
        } catch (SocketTimeoutException e) {
            // This catch and the MalformedURLException one both handle IOException subclasses, so
            // they must stay above the general IOException branch.
            e.printStackTrace();
            throw new TimeoutException();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Bad URL " + request.getUrl(), e);
        } catch (IOException e) {
            // A null response means the transport itself failed before any status was available.
            if (httpResponse == null) {
                throw new NetworkException(e);
            } else {
                int statusCode = httpResponse.statusCode;
                if (httpResponse.data == null) {
                    throw new EmptyResponseException(null);
                } else {
                    if (statusCode == 401 || statusCode == 403) {
                        throw new AuthFailureException(httpResponse);
                    } else {
                        throw new ServerException(httpResponse);
                    }
                }
            }
        }
    }

}
