// Stand-in for the androidilbc voice recorder (an iLBC codec in a native library): records the microphone with android.media.AudioRecord into a plain WAV file instead.
package com.googlecode.androidilbc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.RandomAccessFile;

/**
 * Records the microphone (8 kHz, 16-bit mono) into the save path, for at most 60 s. The
 * completion listener is told when a recording ends, by stopRecord or at the limit;
 * getRecordDuration is its length in ms.
 */
public class IlbcRecorder {
    public interface OnRecordCompleteListener {
        void complete();
    }

    private static final int RATE = 8000;
    private static final int MAX_DURATION = 60000;
    private String savePath;
    private OnRecordCompleteListener listener;
    private volatile boolean recording;
    private volatile int maxAmplitude;
    private Thread thread;
    private long startTime;
    private long duration;

    public void setSavePath(String path) {
        savePath = path;
    }

    public void setOnRecordCompleteListener(OnRecordCompleteListener listener) {
        this.listener = listener;
    }

    public void startRecord() throws Exception {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        final RandomAccessFile out = new RandomAccessFile(savePath, "rw");
        out.setLength(0);
        out.write(new byte[44]);
        record.startRecording();
        recording = true;
        startTime = SystemClock.uptimeMillis();
        duration = 0;
        final short[] buffer = new short[size / 2];
        thread = new Thread() {
            public void run() {
                boolean limit = false;
                try {
                    while (recording && !limit) {
                        int n = record.read(buffer, 0, buffer.length);
                        int max = 0;
                        for (int i = 0; i < n; i++) {
                            out.writeShort(Short.reverseBytes(buffer[i]));
                            max = Math.max(max, Math.abs(buffer[i]));
                        }
                        maxAmplitude = max;
                        limit = SystemClock.uptimeMillis() - startTime >= MAX_DURATION;
                    }
                    writeWavHeader(out);
                    out.close();
                } catch (Exception e) {
                    limit = false;
                } finally {
                    record.stop();
                    record.release();
                }
                if (limit && recording) {
                    recording = false;
                    duration = MAX_DURATION;
                    if (listener != null) {
                        listener.complete();
                    }
                }
            }
        };
        thread.start();
    }

    /** The RIFF header of 16-bit mono PCM at RATE in front of the samples. */
    private static void writeWavHeader(RandomAccessFile out) throws Exception {
        int data = (int) out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + data));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data));
    }

    /** Ends the recording; the file is complete when the listener hears of it. */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        duration = Math.min(SystemClock.uptimeMillis() - startTime, MAX_DURATION);
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (listener != null) {
            listener.complete();
        }
    }

    public long getRecordDuration() {
        return duration;
    }

    /** The loudest level of the last samples read, 0 when not recording. */
    public int getMaxAmplitude() {
        return recording ? maxAmplitude : 0;
    }
}
