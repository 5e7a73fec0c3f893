package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The download URLs whose files are still being written (shared by every instance in the process). */
public class AppFileCache {
	private static final Set<String> PENDING = Collections.synchronizedSet(new HashSet<String>());

	public AppFileCache(Context context) {
	}

	public void add(String url) {
		PENDING.add(url);
	}

	public boolean contains(String url) {
		return PENDING.contains(url);
	}

	public void remove(String url) {
		PENDING.remove(url);
	}
}
