package unnamed;

import java.io.IOException;

public interface HttpStack {
    /**
     * 请求打开URL返回HttpResponse类
     * @param request the request to perform
     * @return the HTTP response
     * @throws IOException if the request could not be executed
     */
    public HttpResponse performRequest(BaseRequest2<?> request) throws IOException;

}
