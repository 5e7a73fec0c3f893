package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.security.MessageDigest;
import java.util.List;

/** Keeps the gesture-lock pattern (as a SHA-1 of its cell string) in the preferences file "lock_pattern". */
public class LockPatternStore {
    private static final String KEY = "pattern";
    private final SharedPreferences prefs;

    public LockPatternStore(Context context) {
        prefs = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
    }

    /** Cells as digits row*3+column, e.g. "0125". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (LockPatternView.Cell cell : pattern) {
                sb.append(cell.getRow() * 3 + cell.getColumn());
            }
        }
        return sb.toString();
    }

    public String getSavedPattern() {
        return prefs.getString(KEY, "");
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        prefs.edit().putString(KEY, hash(patternToString(pattern))).commit();
    }

    /** 1 match, 0 mismatch, -1 no pattern saved. */
    public int checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = getSavedPattern();
        if (saved.length() == 0) {
            return -1;
        }
        return saved.equals(hash(patternToString(pattern))) ? 1 : 0;
    }

    public void clearSavedPattern() {
        prefs.edit().remove(KEY).commit();
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
