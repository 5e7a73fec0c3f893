// Stand-in for the Alipay security SDK's string helper (renamed StringUtils in the code): empty checks.
package unnamed;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
