/*
 * Shows companies as checkable rows, each labelled with its full name or, when that is empty, its
 * short name. The check mark comes from whether SelectedOrgs.selectedMap holds the company's id.
 * Each bind copies that answer into the company's selected flag, so the flag matches the shared
 * map for every row drawn.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class OrgListAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<Company> items;
	
	public OrgListAdapter(Context context, ArrayList<Company> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrgItemHolder holder;
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_checktextview, null);
        	holder = new OrgItemHolder();
        	holder.nameView = (CheckedTextView) convertView.findViewById(R.id.org_name);
        	convertView.setTag(holder);
        } else {
        	holder = (OrgItemHolder) convertView.getTag();
        }
        
		// Any exception while binding a row is logged, and the row is returned as it stands.
		try {
			Company item = this.items.get(position);
			String name = TextUtils.isEmpty(item.fullName) ? item.shortName : item.fullName;
			holder.nameView.setText(name);
			if(SelectedOrgs.selectedMap.containsKey(item.id)) {
				holder.nameView.setChecked(true);
				item.selected = true;
			} else {
				holder.nameView.setChecked(false);
				item.selected = false;
			}
		} catch(Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		return convertView;
	}
	
	static class OrgItemHolder {
		CheckedTextView nameView;
	}
	
}
