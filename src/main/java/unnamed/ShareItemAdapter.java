package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/** Grid cells of the share popup: channel icon over its name. */
public class ShareItemAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> names;
	private final List<Integer> icons;

	public ShareItemAdapter(Context context, List<String> names, List<Integer> icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(icons.get(position));
		((TextView) convertView.findViewById(R.id.share_item_name)).setText(names.get(position));
		return convertView;
	}
}
