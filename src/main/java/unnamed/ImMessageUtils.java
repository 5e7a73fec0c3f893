/*
 * Static helpers that turn instant-messaging data into display text and related values. The
 * largest path is buildMessagePreview: it switches on a message's content type, builds a label or
 * decoded text for each type, and then adds a sender or "you" prefix based on direction, group
 * status and type. For structured payloads it calls parseNewsMessage, buildGroupChangeText,
 * buildSystemNoticeText and buildGroupNoticeText. Other helpers format timestamps against today
 * and the current week, rewrite phone numbers against the country code from AccountManager, build
 * chat keys and client tags, read audio durations, and mark which messages in a sorted list show a
 * time. The only shared state is the static extension-to-icon map, filled once when the class
 * loads and read by getFileIconRes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.ringdroid.soundfile.CheapAMR;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.api.core.util.network.StringUtils;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于onconSDK的im消息处理类
 */
public class ImMessageUtils {

    // 消息按扩展名对应的图标
    private static Map<String, Integer> fileIconMap = new HashMap<String, Integer>();

    static {
        // 文件夹图标
        fileIconMap.put(".", R.drawable.file_folder);
        // 未定义类型图标
        fileIconMap.put("", R.drawable.file_unknown);

        // doc文件图标
        fileIconMap.put("doc", R.drawable.file_doc);
        // Keys are lowercase extensions without the dot, and several extensions share one icon;
        // getFileIconRes matches keys exactly, so "DOCX" or ".docx" falls back to the icon stored
        // under the empty key.
        fileIconMap.put("docx", R.drawable.file_doc);

        // ppt文件图标
        fileIconMap.put("ppt", R.drawable.file_ppt);
        fileIconMap.put("pptx", R.drawable.file_ppt);

        // pdf文件图标
        fileIconMap.put("pdf", R.drawable.file_pdf);

        // rar文件图标
        fileIconMap.put("rar", R.drawable.file_rar);
        fileIconMap.put("zip", R.drawable.file_rar);

        // txt文件图标
        fileIconMap.put("txt", R.drawable.file_txt);

        // xls文件图标
        fileIconMap.put("xls", R.drawable.file_xls);
        fileIconMap.put("xlsx", R.drawable.file_xls);

        // 图片文件图标
        fileIconMap.put("jpg", R.drawable.file_img);
        fileIconMap.put("jpeg", R.drawable.file_img);
        fileIconMap.put("gif", R.drawable.file_img);
        fileIconMap.put("png", R.drawable.file_img);
        fileIconMap.put("bmp", R.drawable.file_img);
        fileIconMap.put("webp", R.drawable.file_img);

        // 音乐文件图标
        fileIconMap.put("3gp", R.drawable.file_music);
        fileIconMap.put("mp4", R.drawable.file_music);
        fileIconMap.put("m4a", R.drawable.file_music);
        fileIconMap.put("aac", R.drawable.file_music);
        fileIconMap.put("ts", R.drawable.file_music);
        fileIconMap.put("flac", R.drawable.file_music);
        fileIconMap.put("mp3", R.drawable.file_music);
        fileIconMap.put("mid", R.drawable.file_music);
        fileIconMap.put("xmf", R.drawable.file_music);
        fileIconMap.put("mxmf", R.drawable.file_music);
        fileIconMap.put("rtttl", R.drawable.file_music);
        fileIconMap.put("rtx", R.drawable.file_music);
        fileIconMap.put("ota", R.drawable.file_music);
        fileIconMap.put("ogg", R.drawable.file_music);
        fileIconMap.put("mkv", R.drawable.file_music);
        fileIconMap.put("wav", R.drawable.file_music);
        fileIconMap.put("wma", R.drawable.file_music);
        fileIconMap.put("amr", R.drawable.file_music);
        fileIconMap.put("ogg", R.drawable.file_music);
        fileIconMap.put("pcm", R.drawable.file_music);
        fileIconMap.put("webm", R.drawable.file_music);
    }

    /**
     * wifi是否连接
     *
     * @param context 上下文
     * @return true wifi已开启 false 没开启
     */
    public static boolean isWifiConnected(Context context) {
        // Only the wifi network's own state is read, not which network is active, so this returns
        // true whenever that state is CONNECTED. A missing connectivity service or missing wifi
        // info gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netWorkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netWorkInfo != null) {
                NetworkInfo.State wifi = netWorkInfo.getState();
                if (NetworkInfo.State.CONNECTED == wifi) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否有网络连接
     *
     * @param context 上下文
     * @return true 有网络 false 没网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false. Otherwise the active network's isAvailable flag is returned
        // whatever its type, and having no active network also gives false.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 去掉国家码
     *
     * @param phoneNumber 原电话号码
     * @return 去掉国家码后的电话号码
     */
    public static String stripCountryCode(String phoneNumber) {
        // Null or empty input gives an empty string rather than null, so callers can append the
        // result directly.
        String strippedPhoneNumber = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            return strippedPhoneNumber;
        }
        strippedPhoneNumber = phoneNumber;
        // Prefixes are removed only when the account's country code is "+86" or "0086"; for any
        // other code the number comes back unchanged. Example with code "+86": "0086123" and
        // "+86123" both become "123", while "86123" stays as it is.
        if ("+86".equals(AccountManager.getInstance().getCountryCode())
                || "0086".equals(AccountManager.getInstance().getCountryCode())) {
            if (phoneNumber.startsWith("0086")) {
                strippedPhoneNumber = phoneNumber.substring("0086".length(),
                        phoneNumber.length());
            } else if (phoneNumber.startsWith("+86")) {
                strippedPhoneNumber = phoneNumber.substring("+86".length(),
                        phoneNumber.length());
            }
        }
        return strippedPhoneNumber;
    }

    /**
     * 除了前3位之外其余都用X替换
     *
     * @param str 原字符串
     * @return 处理过的字符串
     */
    public static String maskAfterThreeChars(String str) {
        // Null or empty input returns an empty string.
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        result = str;
        StringBuilder strTemp = new StringBuilder();
        // Strings of three characters or fewer come back unchanged. Longer ones keep the first
        // three characters and replace each remaining character with one X, so the length is kept:
        // "abcdef" becomes "abcXXX".
        if (str.length() > 3) {
            strTemp.append(str.substring(0, 3));
            result = strTemp.toString();
            for (int i = 3; i < str.length(); i++) {
                result += "X";
            }
        }
        return result;
    }

    /**
     * 格式化电话号码
     *
     * @param phoneNumber 原电话号码
     * @return 格式化后的电话号码
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        // Spaces are removed from the value that is returned, but the prefix checks below test the
        // argument as it was passed in. A null argument throws at replaceAll.
        String rePhoneNumber = phoneNumber;
        rePhoneNumber = rePhoneNumber.replaceAll(" ", "");
        // 自动进行国际编码的转换
        if (!"0086".equals(AccountManager.getInstance().getCountryCode())
                && !phoneNumber.startsWith("00") && !phoneNumber.startsWith("+")
                && !phoneNumber.startsWith("+86") && !phoneNumber.startsWith("0086")) {
            // The "+86" prefix is added only when the account's country code is not "0086" and the
            // number has no "00" or "+" prefix. Example with another country code: "138 0000"
            // becomes "+861380000", and "+44 1" becomes "+441".
            rePhoneNumber = "+86" + rePhoneNumber;
        }
        return rePhoneNumber;
    }

    /**
     * 格式化详细时间
     *
     * @param timestamp long类型的毫秒时间
     * @return string类型的时间
     */
    public static String formatFullDateTime(long timestamp) {
        String result = "";
        // Zero counts as no time and gives an empty string. Otherwise the pattern is applied in
        // the device's default time zone and locale, and an exception is logged while the empty
        // string is kept.
        if (timestamp == 0) {
            return result;
        }
        try {
            result = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timestamp));
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * 按相对时间格式化，用于消息列表显示
     *
     * @param timestamp long类型的毫秒时间
     * @return string类型的时间
     */
    public static String formatRelativeTime(long timestamp) {
        String result = "";
        if (timestamp == 0) {
            return result;
        }
        try {
            // Four calendars are compared: the target time, now, the same clock time one day
            // earlier, and midnight of the current week's Sunday. The output is time only for
            // today, the yesterday string plus time for the previous day, weekday plus time within
            // this week, month/day plus time earlier in the year, and the full date for any other
            // year.
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTimeInMillis(timestamp);

            Calendar currentCal = Calendar.getInstance();
            Calendar yesterdayCal = Calendar.getInstance();
            yesterdayCal.add(Calendar.DATE, -1);
            Calendar startOfWeekCal = Calendar.getInstance();
            startOfWeekCal.set(Calendar.HOUR_OF_DAY, 0);
            startOfWeekCal.set(Calendar.MINUTE, 0);
            startOfWeekCal.set(Calendar.SECOND, 0);
            startOfWeekCal.set(Calendar.MILLISECOND, 0);
            // Setting DAY_OF_WEEK after zeroing the clock fields moves to Sunday within the
            // current week, and the default locale decides which days belong to that week. A time
            // at or after that instant that is neither today nor yesterday gets the weekday
            // format.
            startOfWeekCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

            // The year is compared first. Across a year boundary, for example a message from
            // December 31 viewed on January 1, the yesterday branch is therefore not reached and
            // the full date format is used.
            if (targetCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
                if (targetCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)
                        && targetCal.get(Calendar.DAY_OF_MONTH) == currentCal
                        .get(Calendar.DAY_OF_MONTH)) {
                    result = new SimpleDateFormat("HH:mm:ss").format(targetCal
                            .getTime());
                } else if (targetCal.get(Calendar.MONTH) == yesterdayCal.get(Calendar.MONTH)
                        && targetCal.get(Calendar.DAY_OF_MONTH) == yesterdayCal
                        .get(Calendar.DAY_OF_MONTH)) {
                    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                            "HH:mm:ss");
                    result = MyApplication.getInstance().getString(R.string.yesterday) + " "
                            + localSimpleDateFormat.format(targetCal.getTime());
                } else if (targetCal.getTimeInMillis() >= startOfWeekCal
                        .getTimeInMillis()) {
                    // The "E" pattern gives the short weekday name in the default locale.
                    result = new SimpleDateFormat("E HH:mm:ss")
                            .format(targetCal.getTime());
                } else {
                    result = new SimpleDateFormat("MM/dd HH:mm:ss")
                            .format(targetCal.getTime());
                }
            } else {
                result = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(targetCal.getTime());
            }
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * 短时间格式化，用于消息气泡
     *
     * @param timestamp long型时间戳
     * @return string型格式化后的时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatShortTime(long timestamp) {
        // Uses the same day classification as formatRelativeTime, but the output is shorter: HH:mm
        // for today, only the yesterday string for the previous day, the weekday name within the
        // week, and dates without a time when older. There is no zero check and no try block, so 0
        // is formatted as the epoch instant in the default zone.
        String result = "";
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(timestamp);

        Calendar currentCal = Calendar.getInstance();
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.add(Calendar.DATE, -1);
        Calendar startOfWeekCal = Calendar.getInstance();
        startOfWeekCal.set(Calendar.HOUR_OF_DAY, 0);
        startOfWeekCal.set(Calendar.MINUTE, 0);
        startOfWeekCal.set(Calendar.SECOND, 0);
        startOfWeekCal.set(Calendar.MILLISECOND, 0);
        startOfWeekCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        if (targetCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
            if (targetCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)
                    && targetCal.get(Calendar.DAY_OF_MONTH) == currentCal
                    .get(Calendar.DAY_OF_MONTH)) {
                result = new SimpleDateFormat("HH:mm").format(targetCal.getTime());
            } else if (targetCal.get(Calendar.MONTH) == yesterdayCal.get(Calendar.MONTH)
                    && targetCal.get(Calendar.DAY_OF_MONTH) == yesterdayCal
                    .get(Calendar.DAY_OF_MONTH)) {
                result = MyApplication.getInstance().getString(R.string.yesterday);
            } else if (targetCal.getTimeInMillis() >= startOfWeekCal.getTimeInMillis()) {
                result = new SimpleDateFormat("E").format(targetCal.getTime());
            } else {
                result = new SimpleDateFormat("MM/dd").format(targetCal.getTime());
            }
        } else {
            result = new SimpleDateFormat("yyyy/MM/dd").format(targetCal.getTime());
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * 从文件路径中截取文件名
     *
     * @param filePath 文件路径
     * @return 文件名
     */
    public static String getFileName(String filePath) {
        // Returns the text after the last "/". A path with no slash comes back whole, because
        // lastIndexOf gives -1 and substring starts at 0, and a path ending in "/" gives an empty
        // string. Backslashes are not treated as separators, and a null path throws.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * 获取参数的key，参数字符串的格式为 key = value
     *
     * @param paramString 参数字符串
     * @return 参数的key，如果出错则返回null
     */
    public static String getParamKey(String paramString) {
        // The split is at the first "=", so "url=a=b" gives the key "url". Spaces are not trimmed,
        // so "type = x" gives "type ", which will not match the key checks in parseNewsMessage.
        int equlesIndex = paramString.indexOf("=");
        if (equlesIndex == -1) {
            return null;
        }
        return paramString.substring(0, equlesIndex);
    }

    /**
     * 获取参数的值，参数字符串的格式为 key = value
     *
     * @param paramString 参数字符串
     * @return 参数的value，如果出错则返回null
     */
    public static String getParamValue(String paramString) {
        int equlesIndex = paramString.indexOf("=");
        String paramValue = null;
        if (equlesIndex == -1) {
            return null;
        }
        // Everything after the first "=" is the value, so "url=a=b" yields "a=b" and "id=" yields
        // an empty string.
        paramValue = paramString.substring(equlesIndex + 1);

        // The literal text "null" becomes Java null, so parseNewsMessage stores null for such
        // fields.
        if ("null".equals(paramValue)) {
            paramValue = null;
        }
        return paramValue;
    }

    /**
     * 解析新闻消息
     *
     * @param source 原新闻文本
     * @return 新闻的实体类
     */
    public static NewsContent parseNewsMessage(String source) {
        // The source is split on the literal "|||", with each pipe escaped because split takes a
        // regex, and each piece is read as key=value. Keys match case-insensitively. A piece
        // without "=", such as a leading header, gives a null key and is skipped, as are unknown
        // keys. A repeated scalar key overwrites the earlier value.
        String[] items = source.split("\\|\\|\\|");
        NewsContent newsContent = new NewsContent();
        NewsItem newsItem;
        // The item list is created once, outside the loop, so a second newslist piece appends its
        // items to the same list instead of replacing it.
        List<NewsItem> newsItemList = new ArrayList<NewsItem>();
        for (String item : items) {
            if ("type".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setType(getParamValue(item));
            } else if ("id".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setId(getParamValue(item));
            } else if ("name".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setName(getParamValue(item));
            } else if ("title".equalsIgnoreCase(getParamKey(item))) {
                newsContent.title = getParamValue(item);
            } else if ("brief".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setBrief(getParamValue(item));
            } else if ("image".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setImage(getParamValue(item));
            } else if ("url".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setUrl(getParamValue(item));
            } else if ("count".equalsIgnoreCase(getParamKey(item))) {
                newsContent.setCount(getParamValue(item));
            } else if ("newslist".equalsIgnoreCase(getParamKey(item))) {
                // The newslist value holds entries separated by "**", and each entry splits on "#"
                // into id, name and url: "1#a#u**2#b#v" gives two items. An entry with fewer than
                // three parts, or a value of "null", throws here. Nothing in this method catches
                // that, and the TYPE_NEWS preview does not either.
                String[] newsList = getParamValue(item).split("\\*\\*");
                for (String news : newsList) {
                    newsItem = new NewsItem();
                    String[] newsContents = news.split("#");
                    newsItem.setId(newsContents[0]);
                    newsItem.setName(newsContents[1]);
                    newsItem.setUrl(newsContents[2]);
                    newsItemList.add(newsItem);
                }
                newsContent.setNewsList(newsItemList);
            }
        }
        return newsContent;
    }

    /**
     * 创建群聊key，单聊由用户jid和from拼接，群聊仅使用from
     *
     * @param from       用户jid
     * @param threadType 聊天类型
     * @return 拼接完整后的群聊key
     */
    public static String buildChatKey(String from, String threadType) {
        // Group threads use from alone. For other types the two jids are joined with "&" in
        // ascending compareTo order, so both ends of a one-to-one chat build the same key. With
        // own jid "b" and from "a" the key is "a&b", and with own jid "a" and from "b" it is also
        // "a&b". A null threadType counts as one-to-one.
        String key = from;
        // 群聊，仅使用from
        if (!SIXmppThreadInfo.Type.GROUP.toString().equals(threadType)) {
            int compareResult = AccountManager.getInstance().getJid().compareTo(from);
            // 单聊，判断jid前后顺序，小的为前，大的为后
            if (compareResult >= 0) {
                key = from + "&" + AccountManager.getInstance().getJid();
            } else {
                key = AccountManager.getInstance().getJid() + "&" + from;
            }
        }
        return key;
    }

    /**
     * 创建消息预览，用于对话列表显示
     *
     * @param message    消息实体类
     * @param sipContact 联系人名称查询
     * @param isGroup    是否是群聊
     * @return 消息预览
     */
    public static CharSequence buildMessagePreview(SIXmppMessage message,
                                                   ContactNameCache sipContact, boolean isGroup) {
        CharSequence charSequence = null;
        // The switch only sets charSequence; the prefix rules after the switch are then applied to
        // every type. A type with no case falls to default and shows UNKNOWN_TEXT.
        switch (message.contentType) {
            case TYPE_TEXT:
                // Text that StringUtils3.isVideoConfInvite accepts is replaced by an invite line:
                // a fixed string when this side sent it, otherwise a formatted string with the
                // sender's display name. The group name prefix is skipped for such text further
                // down.
                if (StringUtils3.isVideoConfInvite(message.textContent)) {
                    if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                        charSequence = MyApplication.getInstance().getString(R.string.video_conf_invite2);
                    } else {
                        charSequence = MyApplication.getInstance().getString(R.string.video_conf_invite,
                                sipContact.getDisplayName(message.from));
                    }
                } else {
                    charSequence = SpannableTextBuilder.buildSpannable(MyApplication.getInstance(), message.textContent);
                }
                break;
            case TYPE_IMAGE:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.image) + "]";
                break;
            case TYPE_AUDIO:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.record) + "]";
                break;
            case TYPE_NEWS:
                // The parsed title is shown when the news list is null or empty, otherwise the
                // summary; both go through StringUtils.repNull. Parse errors from parseNewsMessage
                // are not caught here.
                NewsContent newsContent = ImMessageUtils.parseNewsMessage(message.textContent);
                if (newsContent.getNewsList() == null || newsContent.getNewsList().size() == 0) {
                    charSequence = StringUtils.repNull(newsContent.title);
                } else {
                    charSequence = StringUtils.repNull(newsContent.getSummary());
                }
                break;
            case TYPE_LOC:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.location) + "]";
                break;
            case TYPE_DYN_EXP:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.dyn_exp) + "]";
                break;
            case TYPE_INTERCOM:
                // Received intercom messages show the sender's display name followed by
                // INTERCOM_SUFFIX, and sent ones show a fixed string. This type is excluded from
                // the group prefix below, so the name does not appear twice.
                if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                    charSequence = sipContact.getDisplayName(message.from)
                            + SpannableTextBuilder.INTERCOM_SUFFIX;
                } else {
                    charSequence = MyApplication.getInstance().getString(
                            R.string.im_intercom_init_msg);
                }
                break;
            case TYPE_TALK_PIC:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.talk_pic) + "]";
                break;
            case TYPE_SNAP_PIC:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.snap_pic) + "]";
                break;
            case TYPE_APP_MSG:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.app_msg) + "]";
                break;
            case TYPE_FILE:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.file_msg) + "]";
                break;
            case TYPE_MUSIC:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.im_music) + "]";
                break;
            case TYPE_SYSTEM:
                // Only messages whose from is "900" and whose text starts with a known header get
                // structured text. The chatroom header goes to buildGroupChangeText, and the
                // type=15 extended header with subtype 1, 2 or 3 goes to buildSystemNoticeText.
                // Anything else shows the raw text, or an empty string when the text is null.
                if ("900".equals(message.from)
                        && message.textContent != null
                        && message.textContent
                        .startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
                    charSequence = ImMessageUtils.buildGroupChangeText(message,
                            sipContact);
                } else if ("900".equals(message.from)
                        && message.textContent != null
                        && message.textContent
                        .startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=15|||subtype=1")) {
                    charSequence = ImMessageUtils.buildSystemNoticeText(message,
                            sipContact);
                } else if ("900".equals(message.from)
                        && message.textContent != null
                        && message.textContent
                        .startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=15|||subtype=2")) {
                    charSequence = ImMessageUtils.buildSystemNoticeText(message,
                            sipContact);
                } else if ("900".equals(message.from)
                        && message.textContent != null
                        && message.textContent
                        .startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=15|||subtype=3")) {
                    charSequence = ImMessageUtils.buildSystemNoticeText(message,
                            sipContact);
                } else {
                    if (message.textContent == null) {
                        charSequence = "";
                    } else {
                        charSequence = message.textContent;
                    }
                }
                break;
            case TYPE_GROUP_SYS_NOTI:
                charSequence = ImMessageUtils.buildGroupNoticeText(message);
                break;
            case TYPE_HTML_TEXT:
                // replaceAll removes the type 14 header and the html= key, with the pipes escaped
                // because the pattern is a regex. The rest is Base64-decoded into a String using
                // the platform charset and passed to HtmlMessageFormatter. Any Throwable,
                // including a null textContent or bad Base64, falls back to the bracketed post
                // label.
                try {
                    String content = message.textContent.replaceAll(
                            "m1_extend_msg@@@ralreno-oncon@@@v1.0\\|\\|\\|type=14\\|\\|\\|html=", "");
                    charSequence = HtmlMessageFormatter.format(new String(Base64.decode(
                            content.getBytes(), Base64.DEFAULT)));
                } catch (Throwable e) {
                    charSequence = "[" + MyApplication.getInstance().getString(R.string.post)
                            + "]";
                }
                break;
            case TYPE_HTML_TEXT_2:
                try {
                    String content = message.textContent
                            .replaceAll(
                                    "m1_extend_msg@@@ralreno-oncon@@@v1.0\\|\\|\\|type=16\\|\\|\\|",
                                    "");
                    // After the header is removed, the payload is split on "|||". With more than
                    // three parts, the fourth part minus "eipurl=" is used. With exactly three
                    // parts, the second part minus "mobilehtml=" is used. With fewer, temp stays
                    // null and an empty string is formatted. The inner split cannot find "|||"
                    // again, so temp[0] is the whole chosen part.
                    String[] all = content.split("\\|\\|\\|");
                    String[] temp = null;
                    if (all.length > 3) {
                        temp = all.length > 3 ? all[3].replaceAll("eipurl=", "").split(
                                "\\|\\|\\|") : null;
                    } else if (all.length > 2) {
                        temp = all[1].replaceAll("mobilehtml=", "").split("\\|\\|\\|");
                    }
                    String splitString = "";
                    try {
                        // A Base64 error here only blanks the text. Errors raised earlier, such as
                        // from a null textContent, reach the outer catch and show the post label
                        // instead.
                        splitString = temp != null ? new String(Base64.decode(temp[0]
                                .getBytes(), Base64.DEFAULT)) : "";
                    } catch (Exception e) {
                        splitString = "";
                    }
                    charSequence = HtmlMessageFormatter.format(splitString);
                } catch (Exception e) {
                    charSequence = "[" + MyApplication.getInstance().getString(R.string.post)
                            + "]";
                }
                break;
            case TYPE_HTML_TEXT_GENERAL:
                try {
                    String content = message.textContent
                            .replaceAll(
                                    "m1_extend_msg@@@ralreno-oncon@@@v1.0\\|\\|\\|type=26\\|\\|\\|",
                                    "");
                    // Only the first "|||" part after the type 26 header is used. Its "mhtml=" key
                    // is removed and the rest is decoded, and decoding errors reach the catch
                    // below and show the post label.
                    String temp = content.split("\\|\\|\\|")[0];
                    String[] all = temp.replaceAll("mhtml=", "").split("\\|\\|\\|");
                    String splitString = "";
                    splitString = new String(Base64.decode(all[0].getBytes(), Base64.DEFAULT));
                    charSequence = HtmlMessageFormatter.format(splitString);

                } catch (Exception e) {
                    charSequence = "[" + MyApplication.getInstance().getString(R.string.post)
                            + "]";
                }

                break;
            case TYPE_PUBLICACCOUNT_NAMECARD:
                charSequence = "["+MyApplication.getInstance().getString(R.string.name_card)+"]";
                break;
            case TYPE_IMAGE_TEXT:
                charSequence = "["+MyApplication.getInstance().getString(R.string.image_text)+"]";
                break;
            case TYPE_VIDEO_CONF:
                charSequence = ImMessageUtils.buildSystemNoticeText(message,
                        sipContact);
                break;
            case TYPE_LINK_MSG:
                // The preview is the bracketed link label followed by the map's title. When there
                // is no title key, nothing follows the label.
                HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
                charSequence = "["+ MyApplication.getInstance().getString(R.string.link_msg)+"]" + (map.containsKey("title")
                        ? map.get("title")
                        : "");
                break;
            case TYPE_VIDEO:
                charSequence = "["+MyApplication.getInstance().getString(R.string.m_video) + "]";
                break;
            case TYPE_SIP_CALL:
                charSequence = SpannableTextBuilder.buildSipCallText(message);
                break;
            case TYPE_TEAM:
                String teamNoticeContent;
                if (message.textContent == null) {
                    teamNoticeContent = "";
                } else {
                    teamNoticeContent = message.textContent;
                }

                if (teamNoticeContent.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=1")){
                    charSequence = "["+MyApplication.getInstance().getString(R.string.create_team)+"]";
                }else if(teamNoticeContent.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=2")){
                    charSequence = "["+MyApplication.getInstance().getString(R.string.close_team)+"]";
                }else{
                    charSequence = "";
                }
                break;
            case TYPE_REPEAL:
                charSequence = MyApplication.getInstance().getString(R.string.repeal_a_msg);
                break;
            case TYPE_INVOKE_OFFLINE_WEBAPP:
                // map is the variable declared in the TYPE_LINK_MSG case, because all cases of
                // this switch share one scope; moving or removing that case breaks this one. A
                // missing or malformed content field leaves the text after the app name empty.
                map = OnconIMMessage.parseExtMsg(message.textContent);
                String appId = map.get("appid1");
                String path = map.get("path");
                String content = map.get("content");
                String contentStr = "";
                try {
                    contentStr = new String(Base64.decode(content, Base64.NO_WRAP));
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                // The app name comes from an AppDatabase opened for the account's user id. When no
                // AppInfo is found, the appid1 value itself sits in the brackets, giving "[appid]"
                // followed by the decoded content.
                AppDatabase appDatabase = new AppDatabase(AccountManager.getInstance().getUserId());
                AppInfo appInfo = appDatabase.getApp(appId);
                String appName = appInfo != null ? appInfo.appName : appId;
                charSequence = "["+ appName + "]" + contentStr;
                break;
            case TYPE_LUCKY_PACKET_SEND:
                // myPhoneNumber is the account jid after repNull and is matched against
                // coupon_recv below. Like dealer and groupName, it is assigned again in the
                // receive case, because every case of this switch shares one scope.
                String myPhoneNumber = StringUtils.repNull(AccountManager.getInstance().getJid());
                LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();
                LuckyPackeSendMessage msg = dealer.parseSendMessage(message.textContent);
                String preFix="";
                String groupName = MyApplication.getInstance().getString(R.string.luckypacket);
                // Only received packets get a "name:" prefix, built from coupon_sender's display
                // name. For sent packets preFix stays empty, and that empty prefix later selects
                // luckypacket_noti_3 over noti_1.
                if(message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE){
                	preFix = sipContact.getDisplayName(msg.coupon_sender)+":";
                }else{
                	preFix = "";
                }
                // One-to-one chats and non-special group packets use luckypacket_noti_2 with the
                // generic label, the prefix and the wishing text. A special group packet whose
                // coupon_recv contains this account's jid uses noti_3 when sent by this side and
                // noti_1 otherwise. A special packet that does not list this account uses noti_2
                // with the special label.
                if(!isGroup){
                    charSequence = MyApplication.getInstance().getString(R.string.luckypacket_noti_2, groupName, preFix, msg.wishing);
                }else{    
					if (msg.coupon_type.equals(LuckyPacketInfo.COUPON_TYPE_SPECIAL)) {
						boolean containFlag = false;
						for (int i = 0; i < msg.coupon_recv.size(); i++) {
							if (myPhoneNumber.equals(msg.coupon_recv.get(i))) {
								containFlag = true;
								break;
							}
						}
						if (containFlag) {
							if (TextUtils.isEmpty(preFix)) {
								charSequence = MyApplication.getInstance().getString(
										R.string.luckypacket_noti_3,
										MyApplication.getInstance().getString(R.string.luckypacket_special));
							} else {
								charSequence = MyApplication.getInstance().getString(
										R.string.luckypacket_noti_1,
										MyApplication.getInstance().getString(R.string.luckypacket_special), preFix);
							}
						} else {
							charSequence = MyApplication.getInstance().getString(
									R.string.luckypacket_noti_2,
									MyApplication.getInstance().getString(R.string.luckypacket_special), preFix, msg.wishing);
						}
					} else {
						charSequence = MyApplication.getInstance().getString(R.string.luckypacket_noti_2, groupName, preFix, msg.wishing);
					}
				}
                break;
            case TYPE_LUCKY_PACKET_RECEIVE:
                String receiveCoupleText;
                String sender="";
                myPhoneNumber = StringUtils.repNull(AccountManager.getInstance().getJid());
                dealer = new LuckyPacketMsgDealer();
                LuckyPackeDisburseMessage disburseMessage = dealer.parseDisburseMessage(message.textContent);
                // receiver is "you" when coupon_payto equals the account jid, otherwise the
                // payee's display name. sender is "self" when this account both sent the packet
                // and was paid, "you" when it sent to someone else, and the sender's display name
                // otherwise.
                String receiver = myPhoneNumber.equals(disburseMessage.coupon_payto)?MyApplication.getInstance().getString(R.string.you):sipContact.getDisplayName
                        (disburseMessage.coupon_payto);
                if(myPhoneNumber.equals(disburseMessage.coupon_sender)){
                    if(disburseMessage.coupon_payto.equals(disburseMessage.coupon_sender)){
                        sender = MyApplication.getInstance().getString(R.string.self);
                    }else{
                        sender = MyApplication.getInstance().getString(R.string.you);
                    }
                }else{
                    sender = sipContact.getDisplayName(disburseMessage.coupon_sender);
                }
                // The appended label is the special-packet string only in groups where coupon_type
                // equals COUPON_TYPE_SPECIAL. The received-message string is formatted with
                // receiver first and sender second, and the label is appended after it.
                if(!isGroup){
                    groupName = MyApplication.getInstance().getString(R.string.luckypacket);
                }else{
                    if(LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(disburseMessage.coupon_type)){
                        groupName = MyApplication.getInstance().getString(R.string.luckypacket_special);
                    }else{
                        groupName = MyApplication.getInstance().getString(R.string.luckypacket);
                    }
                }
                receiveCoupleText = MyApplication.getInstance().getString(R.string.luckypacket_received_msg, receiver, sender);
                charSequence = receiveCoupleText + groupName;
                break;
            case TYPE_LUCKY_PACKET_REFUND:
                charSequence = "[" + MyApplication.getInstance().getString(R.string.luckypacket_overtime_noti) + "]";
                break;
            default:
                charSequence = SpannableTextBuilder.UNKNOWN_TEXT;
                break;
        }
        String preNickName = "";
        // A revoked message always gets a prefix: "you" when sent, the sender's display name in
        // groups, and the other-side string in one-to-one chats. The ordinal test is the same as
        // comparing the two enum constants.
        if ((SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == message.contentType
                .ordinal())) {
            if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                preNickName = MyApplication.getInstance().getString(R.string.you);
            } else if (isGroup) {
                preNickName = sipContact.getDisplayName(message.from);
            } else {
                preNickName = MyApplication.getInstance().getString(R.string.the_other_side);
            }
            charSequence = preNickName + charSequence;
        } else {
            // For every other type a prefix is added only to received group messages. System,
            // intercom, video conference and both lucky packet types get none, as does any text
            // that isVideoConfInvite accepts; all remaining types get "name:" from the contact
            // cache. Sent messages and one-to-one chats are never prefixed.
            if (isGroup && message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                if (message.contentType == SIXmppMessage.ContentType.TYPE_SYSTEM) {
                    preNickName = "";
                } else {
                    switch(message.contentType) {
                        case TYPE_SYSTEM:
                        case TYPE_INTERCOM:
                        case TYPE_VIDEO_CONF:
                        case TYPE_LUCKY_PACKET_SEND:
                        case TYPE_LUCKY_PACKET_RECEIVE:
                            preNickName = "";
                            break;
                        default:
                            if(StringUtils3.isVideoConfInvite(message.textContent)){
                                preNickName = "";
                            }else {
                                preNickName = sipContact.getDisplayName(message.from) + ":";
                            }
                    }
                }
            }
            charSequence = preNickName + charSequence;
        }
        return charSequence;
    }

    /**
     * 获取文件扩展名对应的图标
     *
     * @param key 文件扩展名
     * @return 对应文件类型的图标
     */
    public static int getFileIconRes(String key) {
        // Keys match exactly, so the caller must pass a lowercase extension without its dot. An
        // unlisted key, including null, returns the icon stored under the empty key.
        int fileIcon = 0;
        if (fileIconMap == null) {
            return fileIcon;
        }
        if (fileIconMap.containsKey(key)) {
            fileIcon = fileIconMap.get(key);
        } else {
            fileIcon = fileIconMap.get("");
        }
        return fileIcon;
    }

    /**
     * 创建群聊系统信息通知文本
     *
     * @param message    实体消息类
     * @param sipContact 联系人名称查询
     * @return 群聊系统信息通知文本
     */
    public static String buildGroupChangeText(SIXmppMessage message,
                                              ContactNameCache sipContact) {
        String ret = "";
        String content = message.textContent;
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(content);
        // key值：roomJID、userJID、memberJID、opt
        String roomJid = "";
        String from = "";
        String memberJids = "";
        String faildMemberJID = "";
        String opt = "";
        String groupName = "";
        // A null or empty map returns an empty string. A missing key becomes an empty string, and
        // a missing or empty groupname falls back to the generic group string.
        if (map != null && map.size() > 0) {
            roomJid = map.containsKey("roomJID") ? map.get("roomJID") : "";
            from = map.containsKey("userJID") ? map.get("userJID") : "";
            memberJids = map.containsKey("memberJID") ? map.get("memberJID") : "";
            faildMemberJID = map.containsKey("faildMemberJID") ? map.get("faildMemberJID") : "";
            opt = map.containsKey("opt") ? map.get("opt") : "";
            groupName = map.containsKey("groupname") && !TextUtils.isEmpty(map.get("groupname")) ? map.get("groupname") : MyApplication.getInstance().getString(R.string.group);
        } else {
            return ret;
        }
        try {
            StringBuffer memberNameSB = new StringBuffer();
            // Jid lists are joined with "&&". Splitting an empty string still gives one empty
            // element, so the length checks below always pass and opt alone picks the branch. An
            // unknown opt leaves the result empty.
            String[] memberJidArray = memberJids.split("&&");
            String[] faild = faildMemberJID.split("&&");
            StringBuffer failNames = new StringBuffer();
            // Names are joined with commas, and the account's own jid is shown as "you". At most
            // four names are listed before the etc string, as described in the loop.
            if (opt.equals("invite") && memberJidArray != null
                    && memberJidArray.length > 0) {
                // 邀请了成员，加入邀请成员姓名，一个逗号分隔
                for (int i = 0; i < memberJidArray.length; i++) {
                    if (TextUtils.isEmpty(memberJidArray[i])) {
                        continue;
                    }
                    if (i > 0) {
                        memberNameSB.append(",");
                    }
                    if (memberJidArray[i].equals(AccountManager.getInstance().getJid())) {
                        memberNameSB.append(MyApplication.getInstance().getString(R.string.you));
                    } else {
                        memberNameSB.append(sipContact.getDisplayName(memberJidArray[i]));
                    }
                    // At most four names are listed. After index 3 the etc string is appended when
                    // the array holds more than four entries, so five jids show four names plus
                    // etc.
                    if (i == 3 && memberJidArray.length > 4) {
                        memberNameSB.append(MyApplication.getInstance().getString(R.string.etc));
                        break;
                    }

                }
                // Failed jids are collected the same way and with the same four-name limit, but
                // they appear only when this account sent the invite.
                for (int i = 0; i < faild.length; i++) {
                    if (TextUtils.isEmpty(faild[i])) {
                        continue;
                    }
                    if (i > 0) {
                        failNames.append(",");
                    }
                    if (faild[i].equals(AccountManager.getInstance().getJid())) {
                        failNames.append(MyApplication.getInstance().getString(R.string.you));
                    } else {
                        failNames.append(sipContact.getDisplayName(faild[i]));
                    }
                    if (i == 3 && faild.length > 4) {
                        failNames.append(MyApplication.getInstance().getString(R.string.etc));
                        break;
                    }
                }
                // When someone else invited, the line names the inviter and the members, and
                // failures are left out. When this account invited, the invite line is dropped if
                // no names were collected and the failure text is appended, so a fully failed
                // invite shows only the failure text.
                if (!from.equals(AccountManager.getInstance().getJid())) {
                    String phoneNumSendInviteText = MyApplication.getInstance().getString(
                            R.string.invite_group_msg,
                            sipContact.getDisplayName(from), memberNameSB);
                    ret = phoneNumSendInviteText;
                } else {
                    // 自己邀请的成员，附加邀请失败的成员
                    String sendInviteText = "";
                    if (!TextUtils.isEmpty(memberNameSB.toString())) {
                        sendInviteText = MyApplication.getInstance().getString(R.string.invite_group_msg,
                                MyApplication.getInstance().getString(R.string.you), memberNameSB);
                    }
                    ret = sendInviteText;
                    String failNamesTxt = "";
                    if (!TextUtils.isEmpty(failNames.toString())) {
                        if (MyApplication.getInstance().getPackageName().equals("com.myyule.android")) {
                            failNamesTxt += MyApplication.getInstance().getString(
                                    R.string.invite_fail_group_msg, failNames);
                        } else {
                            failNamesTxt += MyApplication.getInstance().getString(
                                    R.string.invite_fail_group_msg, failNames);
                        }
                    }
                    ret += failNamesTxt;
                }

            } else if (opt.equals("kick") && memberJidArray != null
                    && memberJidArray.length > 0) {
                // meKicked is set only for jids reached before the loop stops. With more than four
                // entries the loop stops after the fourth, so a match in fifth place or later does
                // not set it. isSelfKicked, by contrast, scans the whole list.
                boolean meKicked = false;
                for (int i = 0; i < memberJidArray.length; i++) {
                    if (i > 0) {
                        memberNameSB.append(",");
                    }
                    if (memberJidArray[i].equals(AccountManager.getInstance().getJid())) {
                        memberNameSB.append(MyApplication.getInstance().getString(R.string.you));
                        meKicked = true;
                    } else {
                        memberNameSB.append(sipContact.getDisplayName(memberJidArray[i]));
                    }
                    if (i == 3 && memberJidArray.length > 4) {
                        memberNameSB.append(MyApplication.getInstance().getString(R.string.etc));
                        break;
                    }
                }
                // This account removing itself is shown as leaving the group, with the name taken
                // from ConnectionManager2's group info when that is present. This account removing
                // others, this account removed by someone else, and from equal to the whole
                // memberJID value each use their own string; any other kick names the members and
                // the operator.
                if (from.equals(AccountManager.getInstance().getJid())) {
                    if (meKicked) {
                        // 自己退出群
                        SIXmppGroupInfo groupInfo = ConnectionManager2.getInstance()
                                .getGroupInfo(roomJid);
                        if (groupInfo != null) {
                            groupName = groupInfo.name;
                        }
                        ret = MyApplication.getInstance().getString(R.string.you_exist_group) + groupName;
                    } else {
                        // 自己踢人
                        String phoneNumSendInviteText = MyApplication.getInstance().getString(
                                R.string.kick_group_msg2,
                                MyApplication.getInstance().getString(R.string.you), memberNameSB);
                        ret = phoneNumSendInviteText;
                    }
                } else if (meKicked) {
                    // 你被管理员踢出群xxx
                    SIXmppGroupInfo groupInfo = ConnectionManager2.getInstance()
                            .getGroupInfo(roomJid);
                    if (groupInfo != null) {
                        groupName = groupInfo.name;
                    }
                    String kick = MyApplication.getInstance().getString(R.string.kick_group_msg3,
                            memberNameSB, sipContact.getDisplayName(from), groupName);
                    ret = kick;
                } else if (from.equals(memberJids)) {
                    // XXX解散群
                    String phoneNumSendInviteText = MyApplication.getInstance().getString(
                            R.string.destroy_group_msg, memberNameSB);
                    ret = phoneNumSendInviteText;
                } else {
                    // 有群成员踢群成员的回调
                    String phoneNumSendInviteText = MyApplication.getInstance().getString(
                            R.string.kick_group_msg, memberNameSB,
                            sipContact.getDisplayName(from));
                    ret = phoneNumSendInviteText;
                }

            } else if (opt.equalsIgnoreCase("agree") && memberJidArray != null
                    && memberJidArray.length > 0) {
                // opt is compared ignoring case in this branch only, while invite and kick need an
                // exact match. All listed members go into join_group_msg2 with the same four-name
                // limit.
                for (int i = 0; i < memberJidArray.length; i++) {
                    if (i > 0) {
                        memberNameSB.append(",");
                    }
                    if (memberJidArray[i].equals(AccountManager.getInstance().getJid())) {
                        memberNameSB.append(MyApplication.getInstance().getString(R.string.you));
                    } else {
                        memberNameSB.append(sipContact.getDisplayName(memberJidArray[i]));
                    }
                    if (i == 3 && memberJidArray.length > 4) {
                        memberNameSB.append(MyApplication.getInstance().getString(R.string.etc));
                        break;
                    }
                }
                String replaced = MyApplication.getInstance().getString(
                        R.string.join_group_msg2, memberNameSB);
                ret = replaced;
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return ret;
    }

    /**
     * 判断消息中是否包含用户本人被踢出群聊
     *
     * @param message 消息实体类
     * @return true：用户被踢出 false：没有被踢
     */
    public static boolean isSelfKicked(SIXmppMessage message) {
        // Returns true only when opt is exactly "kick" and some entry of the "&&" list equals the
        // account jid. The invite branch is empty, so invites, every other opt, and a null or
        // empty map all give false.
        boolean kicked = false;
        String memberJids = "";
        String opt = "";
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        if (map != null && map.size() > 0) {
            memberJids = map.containsKey("memberJID") ? map.get("memberJID") : "";
            opt = map.containsKey("opt") ? map.get("opt") : "";
        } else {
            return kicked;
        }
        String[] memberJidArray = memberJids.split("&&");
        try {
            if (opt.equals("invite") && memberJidArray != null
                    && memberJidArray.length > 0) {
            } else if (opt.equals("kick") && memberJidArray != null
                    && memberJidArray.length > 0) {
                for (String kickJid : memberJidArray) {
                    if (kickJid.equals(AccountManager.getInstance().getJid())) {
                        kicked = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        return kicked;
    }

    /**
     * 解析取得语音的时长
     *
     * @param path 语音路径
     * @return 语音时长
     */
    public static int getAudioDuration(String path) {
        int duration = 0;
        try {
            // Returns 0 for an empty path, a path that FileUtils.isValidPath rejects, a missing
            // file, an extension other than .amr or .caf, or any exception. The extension test is
            // case-sensitive.
            if (TextUtils.isEmpty(path) || !FileUtils.isValidPath(path)) {
                return duration;
            }
            File audioFile = new File(path);
            if (audioFile.exists()) {
                if (path.endsWith(".amr")) {
                    try {
                        CheapAMR cheapAMR = new CheapAMR();
                        cheapAMR.ReadFile(audioFile);
                        // The frame count is divided by 200 using integer division, so 1,000
                        // frames give 5 and 199 frames give 0.
                        duration = cheapAMR.getNumFrames() / 200;
                    } catch (FileNotFoundException e) {
                        Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    } catch (IOException e) {
                        Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                } else if (path.endsWith(".caf")) {
                    // For .caf files the value comes from the file size alone: 68 is subtracted
                    // and the rest divided by 1900, so a 19,068-byte file gives 10. Long division
                    // truncates toward zero, so a file under 68 bytes gives 0.
                    duration = (int) ((audioFile.length() - 68) / 1900);
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return duration;
    }

    /**
     * 创建群系统信息通知
     *
     * @param message 消息实体类
     * @return 群系统信息通知
     */
    public static String buildGroupNoticeText(SIXmppMessage message) {
        String ret = "";
        String content = message.textContent;
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(content);
        String groupName = "";
        String joinerName = "";
        String subtype = "";
        String adminName = "";
        // These keys are case-sensitive and differ from the ones buildGroupChangeText reads, for
        // example groupName here against groupname there. A null or empty map returns an empty
        // string.
        if (map != null && map.size() > 0) {
            groupName = map.containsKey("groupName") ? map.get("groupName") : "";
            joinerName = map.containsKey("joinerName") ? map.get("joinerName") : "";
            subtype = map.containsKey("subtype") ? map.get("subtype") : "";
            adminName = map.containsKey("adminName") ? map.get("adminName") : "";
        } else {
            return ret;
        }
        try {
            // Subtype 1 formats with the joiner and group names, and subtypes 2 and 3 with the
            // admin name. Any other subtype leaves the empty string.
            if ("1".equals(subtype)) {
                // 申请加入群消息
                ret = MyApplication.getInstance().getString(R.string.join_group_msg, joinerName, groupName);
            } else if ("2".equals(subtype)) {
                // 允许加群消息
                ret = MyApplication.getInstance().getString(R.string.audit_ok_msg, adminName);
            } else if ("3".equals(subtype)) {
                // 拒绝加群消息
                ret = MyApplication.getInstance().getString(R.string.audit_refuse_msg, adminName);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return ret;
    }

    /**
     * 创建客户端标签
     *
     * @return 客户端标签
     */
    public static String buildClientTag() {
        String clientTag = "3_android";
        String imei = "";

        // Each optional part is joined with "_" and silently dropped on failure. Device id
        // "abcdef123456" with channel "x" gives "3_android_123456_x". A null id, or one shorter
        // than six characters, throws inside the try, so only the channel is added.
        try {
            imei = DeviceInfo.getDeviceId(MyApplication.getInstance());
            clientTag += "_" + imei.substring(imei.length() - 6);
        } catch (Exception e) {
        }

        try {
            String channelId = AppConstants.CHANNEL;
            if (!TextUtils.isEmpty(channelId)) {
                clientTag += "_" + channelId;
            }
        } catch (Exception e) {
        }

        return clientTag;
    }

    /**
     * 按时间对所有消息排序
     *
     * @param messages 所有消息内容
     */
    public static void sortMessagesByTime(List<SIXmppMessage> messages) {
        try {
            // Sorts the list in place with MessageTimeComparator. Collections.sort is stable, so
            // messages the comparator treats as equal keep their order, and exceptions are only
            // logged.
            Collections.sort(messages, new MessageTimeComparator());
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * 计算消息的时间显示：5分钟内且相隔不足20条的消息只在第一条显示时间
     *
     * @param messages 已排序的消息
     */
    public static void updateMessageTimeDisplay(List<SIXmppMessage> messages) {
        SIXmppMessage lastSIXmppMessage = null;
        // The list must already be in time order. A message shows its time only when it starts a
        // new group, that is, when it comes five minutes (300,000 ms) or more after the group's
        // first message, or 20 or more positions after it. Others get time4show 0 and copy the
        // first message's time and index.
        long time = 60 * 5 * 1000;
        int idx = 0;
        for (SIXmppMessage message : messages) {
            if (idx == 0) {
                message.time4show = message.time;
                message.time4showfirst = message.time;
                message.idx4showfirst = idx;
            } else {
                // The gap is measured from the group's first message, not from the previous one.
                // Times 0, 120,000 and 360,000 ms give shown, hidden, shown, because the third is
                // 360,000 ms after the group start even though it is only 240,000 ms after the
                // second.
                if (message.time - lastSIXmppMessage.time4showfirst < time
                        && idx - lastSIXmppMessage.idx4showfirst < 20) {
                    message.time4show = 0;
                    message.time4showfirst = lastSIXmppMessage.time4showfirst;
                    message.idx4showfirst = lastSIXmppMessage.idx4showfirst;
                } else {
                    message.time4show = message.time;
                    message.time4showfirst = message.time;
                    message.idx4showfirst = idx;
                }
            }
            lastSIXmppMessage = message;
            idx++;
        }
    }

    /**
     * 通过Uri获取对应文件的显示名称
     *
     * @param uri 当前文件Uri
     * @return 当前文件的文件名
     */
    public static String getDisplayNameFromUri(Uri uri) {
        // Returns null for a null uri, a null or empty cursor, or any query error. All columns are
        // queried and the display name column of the first row is returned; a provider without
        // that column gives null. The cursor is closed on every path.
        if (uri == null) {
            return null;
        }
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * 创建系统通知文本内容
     *
     * @param message    消息对象
     * @param sipContact 联系人名称查询
     * @return 系统通知文本内容
     */
    public static String buildSystemNoticeText(SIXmppMessage message,
                                           ContactNameCache sipContact) {
        // Starts from the unknown-type string, which is returned when no branch matches or when
        // anything below throws. Fields are read with the same default-to-empty pattern as
        // buildGroupChangeText, and a null map leaves type empty so no branch runs.
        String systemMsg = MyApplication.getInstance().getString(R.string.im_unknown_type_msg);

        String type = "";
        String subType = "";
        String groupId = "";
        String jid = "";
        String optJid = "";
        String userJid = "";
        String role = "";
        String groupName = "";

        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        if (map != null && map.size() > 0) {
            type = map.containsKey("type") ? map.get("type") : "";
            subType = map.containsKey("subtype") ? map.get("subtype") : "";
            groupId = map.containsKey("groupId") ? map.get("groupId") : "";
            jid = map.containsKey("jid") ? map.get("jid") : "";
            optJid = map.containsKey("optjid") ? map.get("optjid") : "";
            userJid = map.containsKey("userjid") ? map.get("userjid") : "";
            role = map.containsKey("role") ? map.get("role") : "";
            groupName = map.containsKey("groupname") && !TextUtils.isEmpty(map.get("groupname")) ? map.get("groupname") : MyApplication.getInstance().getString(R.string.group);
        }

        try {
            // 不同的类型
            if ("15".equals(type)) {
                if ("1".equals(subType)) {
                    systemMsg = MyApplication.getInstance().getString(R.string.im_create_group_msg);
                } else if ("2".equals(subType)) {
                    String from;
                    String group;
                    // The actor is "you" when jid matches the account jid ignoring case. The group
                    // name comes from ConnectionManager2 when it knows groupId, else from
                    // groupname or the generic group string.
                    if (jid.equalsIgnoreCase(AccountManager.getInstance().getJid())) {
                        from = MyApplication.getInstance().getString(R.string.you);
                    } else {
                        from = sipContact.getDisplayName(jid);
                    }
                    GroupInfo groupInfo = ConnectionManager2.getInstance().getGroupInfo(groupId);
                    if (groupInfo != null) {
                        group = groupInfo.getName();
                    } else {
                        group = groupName;
                    }
                    systemMsg = MyApplication.getInstance().getString(R.string.im_destory_group_msg, from, group);
                } else if ("3".equals(subType)) {
                    // optjid is the operator and userjid the target. When they are equal the
                    // target is shown as "self", and that test runs before the own-account test.
                    // Role "owner" selects im_set_owner and "member" selects im_cancel_owner; any
                    // other role keeps the unknown text.
                    String optStr = "";
                    if (optJid.equalsIgnoreCase(AccountManager.getInstance().getJid())) {
                        optStr = MyApplication.getInstance().getString(R.string.you);
                    } else {
                        optStr = sipContact.getDisplayName(optJid);
                    }
                    String userStr = "";
                    if (optJid.equals(userJid)) {
                        userStr = MyApplication.getInstance().getString(R.string.self);
                    } else if (userJid.equalsIgnoreCase(AccountManager.getInstance().getJid())) {
                        userStr = MyApplication.getInstance().getString(R.string.you);
                    } else {
                        userStr = sipContact.getDisplayName(userJid);
                    }

                    if ("owner".equalsIgnoreCase(role)) {
                        systemMsg = MyApplication.getInstance().getString(R.string.im_set_owner, optStr, userStr);
                    } else if ("member".equalsIgnoreCase(role)) {
                        systemMsg = MyApplication.getInstance().getString(R.string.im_cancel_owner, optStr, userStr);
                    }
                }
            } else if ("22".equals(type)) {
                // Only opt "0" is handled. The map is parsed into SIXmppVideoConfInfo and a
                // display name is looked up for info.ml.get(0).m; if that lookup throws, the catch
                // keeps the unknown text.
                String opt = map.get("opt");
                if ("0".equals(opt)) {
                    SIXmppVideoConfInfo info = new SIXmppVideoConfInfo();
                    info.parse(map);
                    systemMsg = MyApplication.getInstance().getString(R.string.im_video_start, sipContact.getDisplayName(info.ml.get(0).m));
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        return systemMsg;
    }

    /**
     * 创建客户端标签，拼接设备号和AppID
     *
     * @param context 上下文
     * @return 完整的客户端标签
     */
    public static String buildClientTagWithAppKey(Context context) {
        // Has the same shape as buildClientTag, but the last part is IMConfig's APPKEY instead of
        // the channel. A device id failure is logged rather than ignored, and the device id comes
        // from the application instance.
        String clientTag = "3_android";
        String imei = "";  // 设备号

        try {
			imei = DeviceInfo.getDeviceId(MyApplication.getInstance());
            clientTag += "_" + imei.substring(imei.length() - 6);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        try {
            String appKey = IMConfig.getInstance().APPKEY; // AppID
            if (!TextUtils.isEmpty(appKey)) {
                clientTag += "_" + appKey;
            }
        } catch (Exception e) {
        }

        return clientTag;
    }
    
    /**
     * 创建消息类型的描述文本
     *
     * @param message    消息实体类
     * @param sipContact 联系人名称查询
     * @param isGroup    是否是群聊
     * @return 消息类型的描述文本
     */
    public static String buildMessageTypeText(SIXmppMessage message,
                                              ContactNameCache sipContact, boolean isGroup) {
        // Labels come back without brackets or a sender prefix. Plain text is passed through
        // Html.fromHtml so that markup is removed, and news uses a fixed label instead of being
        // parsed. The three HTML post types share one label, and every other type, including
        // intercom, system and lucky packets, returns UNKNOWN_TEXT.
        String text = null;
        switch (message.contentType) {
            case TYPE_TEXT:
                text = Html.fromHtml(message.textContent).toString();
                break;
            case TYPE_IMAGE:
                text = MyApplication.getInstance().getString(R.string.image);
                break;
            case TYPE_AUDIO:
                text = MyApplication.getInstance().getString(R.string.record);
                break;
            case TYPE_NEWS:
                text = MyApplication.getInstance().getString(R.string.news);
                break;
            case TYPE_LOC:
                text = MyApplication.getInstance().getString(R.string.location);
                break;
            case TYPE_DYN_EXP:
                text = MyApplication.getInstance().getString(R.string.dyn_exp);
                break;
            case TYPE_TALK_PIC:
                text = MyApplication.getInstance().getString(R.string.talk_pic);
                break;
            case TYPE_SNAP_PIC:
                text = MyApplication.getInstance().getString(R.string.snap_pic);
                break;
            case TYPE_APP_MSG:
                text = MyApplication.getInstance().getString(R.string.app_msg);
                break;
            case TYPE_FILE:
                text = MyApplication.getInstance().getString(R.string.file_msg);
                break;
            case TYPE_MUSIC:
                text = MyApplication.getInstance().getString(R.string.im_music);
                break;
            case TYPE_HTML_TEXT:
                text = MyApplication.getInstance().getString(R.string.post);
                break;
            case TYPE_HTML_TEXT_2:
                text = MyApplication.getInstance().getString(R.string.post);
                break;
            case TYPE_HTML_TEXT_GENERAL:
                text = MyApplication.getInstance().getString(R.string.post);
                break;
            case TYPE_PUBLICACCOUNT_NAMECARD:
                text = MyApplication.getInstance().getString(R.string.name_card);
                break;
            case TYPE_IMAGE_TEXT:
                text = MyApplication.getInstance().getString(R.string.image_text);
                break;
            case TYPE_LINK_MSG:
                text = MyApplication.getInstance().getString(R.string.link_msg);
                break;
            case TYPE_VIDEO:
                text = MyApplication.getInstance().getString(R.string.m_video);
                break;
            default:
                text = SpannableTextBuilder.UNKNOWN_TEXT;
                break;
        }
        return text;
    }
}
