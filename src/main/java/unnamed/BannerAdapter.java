package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.io.File;
import java.util.List;

/** The app centre's banners for its ViewFlow: the picture (cached under the app's files) and the title. */
public class BannerAdapter extends BaseAdapter {
    private final Context context;
    private final List<BannerItem> banners;

    public BannerAdapter(Context context, List<BannerItem> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false);
        }
        BannerItem item = banners.get(position);
        ((TextView) convertView.findViewById(R.id.banner_title)).setText(item.title);
        String url = StringUtils2.nullToEmpty(item.imageUrl);
        String path = context.getFilesDir() + File.separator + "banner_" + item.id;
        ImageLoader.load(context, url, path, R.drawable.app_default, (ImageView) convertView.findViewById(R.id.banner_image));
        return convertView;
    }
}
