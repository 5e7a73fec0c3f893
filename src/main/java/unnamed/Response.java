/*
 * Holds either a parsed result or a PayException. isSuccess depends only on whether error is null,
 * so a success built with a null result still counts as success.
 */
package unnamed;

/**
 * 抽象封装了不能抛出异常的PayResponse。
 * 
 * @param <T>
 */
public class Response<T> {

    public final T result;
    public final PayException error;


    public static <T> Response<T> success(T result) {
        return new Response<T>(result);
    }

    public static <T> Response<T> error(PayException error) {
        return new Response<T>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    private Response(T result) {
        this.result = result;
        this.error = null;
    }

    private Response(PayException error) {
        this.result = null;
        this.error = error;
    }
}
