package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Images of lists and contacts: shows the cached file when there is one, else loads the URL with
 * Glide; parses fetched list pages ({list:[{id,title,url,image}]}) into ListItems whose images
 * are cached under the user's image directory.
 */
public class ImageLoader {
    public static class Config {
        public String path;
    }

    public static void load(Context context, String url, String localPath, int defaultRes, ImageView view) {
        if (localPath != null && new File(localPath).exists()) {
            Glide.with(context).load(new File(localPath)).placeholder(defaultRes).into(view);
        } else if (url != null && url.length() > 0) {
            Glide.with(context).load(url).placeholder(defaultRes).into(view);
        } else {
            view.setImageResource(defaultRes);
        }
    }

    /** The image cache directory of an account. */
    public static Config getConfig(String account) {
        Config config = new Config();
        File dir = new File(LoginManager.getImageCacheDir(com.ralreno.oncon.application.MyApplication.getInstance()), account == null ? "" : account);
        dir.mkdirs();
        config.path = dir.getAbsolutePath();
        return config;
    }

    public static ArrayList<ListItem> parseList(String json, String path) {
        return parseList(json, path, null);
    }

    public static ArrayList<ListItem> parseList(String json, String path, String flag) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(toItem(array.getJSONObject(i), path, flag));
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return items;
    }

    public static ListItem parseItem(String json, String path, String flag) {
        try {
            return toItem(new JSONObject(json), path, flag);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

    private static ListItem toItem(JSONObject jo, String path, String flag) {
        ListItem item = new ListItem();
        item.id = jo.optString("id");
        item.title = jo.optString("title");
        item.url = jo.optString("url");
        item.imageUrl = jo.optString("image");
        item.imagePath = path + File.separator + item.id.hashCode() + ".img";
        item.flag = flag;
        return item;
    }
}
