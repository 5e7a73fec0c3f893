package unnamed;

import com.ralreno.oncon.application.MyApplication;

/** Texts of the app in its current language. */
public class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();

    public static ResourceManager getInstance() {
        return instance;
    }

    public String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    public CharSequence getText(int resId) {
        return MyApplication.getInstance().getText(resId);
    }
}
