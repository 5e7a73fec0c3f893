package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** Entries of the app's assets/config.properties ("" when the file or the key is missing). */
public class ConfigReader {
    private static Properties props;

    public static synchronized String getValue(Context context, String key) {
        if (props == null) {
            props = new Properties();
            try {
                InputStream in = context.getAssets().open("config.properties");
                props.load(in);
                in.close();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
        return props.getProperty(key, "");
    }
}
