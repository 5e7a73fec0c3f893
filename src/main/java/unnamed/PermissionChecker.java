/*
 * Probes whether the microphone and a camera can actually be used by briefly opening them.
 * checkAudioRecording starts a mono 16-bit 44.1 kHz recorder, reads one buffer and releases it,
 * returning 1 when samples arrive, -1 when recording never starts, and -2 when starting throws or
 * the read returns nothing. checkCameraOpen opens the camera at the given index, writes its own
 * parameters back and releases it, reporting false on any exception.
 */
package unnamed;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 类描述：用于判断申请的权限是否被占用或被禁
 */
public class PermissionChecker {

    /* 测试录音权限 */
    public static int checkAudioRecording() {
        //首先获取采样率等信息
        int sampleRateInHz = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        //然后建一个AudioRecord实例
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                audioFormat);
        // The recorder's buffer is 100 times the minimum, while the probe reads a single
        // minimum-sized array.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                sampleRateInHz, channelConfig, audioFormat, 100 * minBufferSize);
        short[] point = new short[minBufferSize];
        int readSize;

        //启动录音机
        try {
            // An exception here releases the recorder and returns -2.
            audioRecord.startRecording();
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return -2;
        }

        //判断录音是否启动成功
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                Log.d("CheckAudioPermission", "录音机被占用");
            }
            return -1;
        } else {  //能获取到读取录音的值说明有权限
            // A read of zero or less, including negative error codes, counts as no usable input
            // and yields -2.
            readSize = audioRecord.read(point, 0, point.length);
            if (readSize <= 0) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                Log.d("CheckAudioPermission", "录音的结果为空");
                return -2;
            } else {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                return 1;
            }
        }
    }

    /* 测试摄像头权限 */
    public static synchronized boolean checkCameraOpen(int cameraIndex) {
        boolean cameraAvailable = true;
        Camera camera = null;
        try {
            camera = Camera.open(cameraIndex);
            /* Setting Camera Parameters will throw an exception if Camera permission is disabled */
            Camera.Parameters cameraParameters = camera.getParameters();
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
            cameraAvailable = false;
        } finally {
            // The camera is released on every path that opened it, so the probe does not keep the
            // device locked.
            if (null != camera) {
                camera.release();
            }
        }
        return cameraAvailable;
    }

}
