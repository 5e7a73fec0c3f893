package unnamed;

import com.ralreno.oncon.application.MyApplication;

/** Decides whether the user guide is due: until UserGuideActivity has been left once. */
public class SecurityManager {
    private static final SecurityManager instance = new SecurityManager();

    public static SecurityManager getInstance() {
        return instance;
    }

    public boolean shouldShowGuide() {
        return !MyApplication.getInstance().preferences.isGuideShown();
    }
}
