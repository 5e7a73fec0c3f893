/*
 * Holds one chat message's sender, receiver, id, body and "yyyy-MM-dd HH:mm:ss" time string. It
 * turns that string into epoch milliseconds for callers and for sorting, and packs lists of
 * messages into a JSON report of ids and times.
 */
package com.ralreno.oncon.api.core.im.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Logger;

public class MessageForTxtFile implements Comparable<MessageForTxtFile> {
    public String from;		//发送方号码
    public String to;		//接收方号码
    public String messageId;		//消息ID
    public String body;		//消息内容
    public String time;		//发送时间

    public MessageForTxtFile() {
    }

    /**
     * Parses time in the default time zone. If parsing fails, the stack trace is printed and the
     * current moment is returned, so a bad string reads as "now" rather than raising an error.
     */
    public long getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date();
        try {
            dt = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt.getTime();
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Builds one object with "msgId" and "msgTime" per message, in list order. If anything fails,
     * the error is logged and the array built so far is returned.
     */
    public static JSONArray getReportMsgs(ArrayList<MessageForTxtFile> temp) {
        JSONArray objs = new JSONArray();
        try {
            for (MessageForTxtFile ft : temp) {
                JSONObject obj1 = new JSONObject();
                obj1.put("msgId", ft.messageId);
                obj1.put("msgTime", ft.time);
                objs.put(obj1);
            }
        } catch (Throwable e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return objs;
    }

    @Override
    public int compareTo(MessageForTxtFile another) {
        // Messages whose time cannot be parsed sort after all others.
        long t1 = sortTime();
        long t2 = another.sortTime();
        return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
    }

    /**
     * Unlike getTime, a parse failure here gives Long.MAX_VALUE instead of the current time, which
     * is what moves such messages to the end of a sort.
     */
    private long sortTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }


}
