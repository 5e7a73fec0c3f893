/*
 * Sends a byte array as an HTTP POST body and returns the response text. The streams are held in
 * fields so that both the finally block of sendPost and close can release them. Errors are logged
 * and then rethrown to the caller.
 */
package com.ralreno.onloc.net.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppConstants;

/**
 * 通过HTTP POST发送数据并读取返回内容
 */
public class HttpPostCoreJava {
    private OutputStream postOutputStream = null;
    private BufferedReader postin = null;
    private InputStream inputStream = null;

    /**
     * Both timeouts are one minute. The body is written exactly as given, with no encoding applied
     * here. The response is read as UTF-8 lines, and each line is appended after a newline, so a
     * non-empty result starts with "\n". For example, lines "a" and "b" give "\na\nb", and an
     * empty body returns "".
     */
    public String sendPost(String url, byte[] data) throws Exception {
        String sResponse = "";
        try {
            URL postUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) postUrl
                    .openConnection();
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setDoInput(true); // 默认情况下是true
            // 设置是否向HttpURLConnection输出，前面要写url.openConnection()，这样才有urlConnection对象.
            connection.setDoOutput(true);// 默认情况下是false；
            connection.setRequestProperty("Encoding", "GBK");
            connection.setRequestProperty("Content-Length", data.length + "");
            postOutputStream = connection.getOutputStream();
            postOutputStream.write(data);
            postOutputStream.flush();
            // 服务器返回状态
            int code = connection.getResponseCode();
            Log.d(AppConstants.LOG_TAG, "responseCode=" + code);
            // getInputStream throws IOException for status 400 and above, so only successful
            // responses are read. The status code is logged first in either case.
            inputStream = connection.getInputStream();
            postin = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String Readline = "";
            while ((Readline = postin.readLine()) != null) {
                sResponse = sResponse + "\n" + Readline;
            }
        } catch (IOException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            throw e;
        } finally {
            // Closes the reader first, then its underlying stream, then the request stream. A
            // failure while closing is only logged.
            try {
                if (postin != null) {
                    postin.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (postOutputStream != null) {
                    postOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
        return sResponse;
    }

    /**
     * Closes whichever of the three stream fields are set, and logs any IOException instead of
     * throwing it.
     */
    public void close() {
        try {
            if (postin != null) {
                postin.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (postOutputStream != null) {
                postOutputStream.close();
            }
        } catch (IOException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }
}
