package unnamed;

import android.text.TextUtils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Small string helpers. */
public class StringUtils2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** "1", "true", "yes" (any case) are true. */
    public static boolean toBoolean(String s) {
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()) || "yes".equalsIgnoreCase(s.trim()));
    }

    /** The mobile number without spaces, dashes and the "+86"/"0086" country prefix ("" for null). */
    public static String normalizeMobile(String mobile) {
        if (mobile == null) return "";
        String m = mobile.replace(" ", "").replace("-", "").trim();
        if (m.startsWith("+86")) {
            m = m.substring(3);
        } else if (m.startsWith("0086")) {
            m = m.substring(4);
        }
        return m;
    }

    /** Escapes a string for use inside a JSON string literal. */
    public static String escape(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '/': sb.append("\\/"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Text for an SMS body: null becomes "", line breaks are kept as "\n". */
    public static String encodeText(String text) {
        return text == null ? "" : text.replace("\r\n", "\n");
    }

    /** A local file path without a "file://" prefix. */
    public static String formatLocalPath(String path) {
        if (path == null) return "";
        return path.startsWith("file://") ? path.substring(7) : path;
    }

    /** A search keyword: trimmed, inner runs of blanks made single. */
    public static String cleanKeyword(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ");
    }

    /** A name with blanks and line breaks removed. */
    public static String filterName(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /** Milliseconds as "m:ss". */
    public static String formatAudioDuration(long ms) {
        long sec = ms / 1000;
        return String.format("%d:%02d", sec / 60, sec % 60);
    }

    /** AES/CBC/PKCS5 of text (UTF-8) with the key's first 16 bytes as key and IV; iv overrides the IV if not empty. */
    public static byte[] encrypt(String text, String key, String iv) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            byte[] k = new byte[16];
            byte[] kb = key.getBytes(utf8);
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            byte[] v = k.clone();
            if (!TextUtils.isEmpty(iv)) {
                v = new byte[16];
                byte[] ib = iv.getBytes(utf8);
                System.arraycopy(ib, 0, v, 0, Math.min(16, ib.length));
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(v));
            return c.doFinal(text.getBytes(utf8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
