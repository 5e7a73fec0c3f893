/*
 * Runs one request through RequestPerformer and returns the parsed result, or throws the
 * Response's error.
 */
package unnamed;

import android.util.Log;

public class RequestDispatcher<T> {

    public T dispatch(BaseRequest2<T> request, HttpStack httpStack) throws PayException {
        Response<T> response;
        HttpResponse httpResponse;
        RequestPerformer performer = new RequestPerformer(httpStack);
        try {
            httpResponse = performer.execute(request);
            response = request.parseResponse(httpResponse);
        } catch (PayException e) {
            Log.e("异常","异常");
            e.printStackTrace();
            // Any PayException from the transport or the parser is replaced by one generic network
            // error.
            response = Response.error(new PayException("网络异常"));
        }
        if (response.isSuccess()) {
            return response.result;
        } else {
            throw response.error;
        }

    }

}
