package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

/** Rows of the contacts tab: personal entries (String[]{title, count}) and departments (OrgRecord). */
public class CategoryItemAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Object> items;

	public CategoryItemAdapter(Context context, ArrayList<Object> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.category_item_name);
		TextView count = (TextView) convertView.findViewById(R.id.category_item_count);
		Object item = items.get(position);
		if (item instanceof OrgRecord) {
			name.setText(((OrgRecord) item).name);
			count.setText(StringUtils2.nullToEmpty(((OrgRecord) item).memberCount));
		} else {
			String[] entry = (String[]) item;
			name.setText(entry[0]);
			count.setText(entry[1]);
		}
		return convertView;
	}
}
