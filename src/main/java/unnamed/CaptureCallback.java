/*
 * Callbacks a capture component uses to report start, amplitude, elapsed time, output size, stop
 * and errors.
 */
package unnamed;

/**
 * 类描述：采集器的回调接口
 */
public interface CaptureCallback {

    void onStart();

    void onAmplitude(float amplitude);

    void onElapsed(long elapsedMillis);

    void onStop();

    void onProgress(long outputSize);

    void onError();
}
