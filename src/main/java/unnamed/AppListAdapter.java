package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;

import java.util.ArrayList;

/** Rows of one Me-tab menu section: icon and name. Built-in "onconme" items use local texts and icons. */
public class AppListAdapter extends BaseAdapter {
	private static final String[] BUILT_IN_IDS = { "oncon/me/myfavorites", "oncon/me/tellfriends", "oncon/me/advice",
			"oncon/me/luckypacket", "oncon/me/settings" };
	private static final int[] BUILT_IN_NAMES = { R.string.me_myfavorites, R.string.me_tellfriends,
			R.string.me_advice, R.string.me_luckypacket, R.string.me_settings };
	private static final int[] BUILT_IN_ICONS = { R.drawable.me_myfavorites, R.drawable.me_tellfriends,
			R.drawable.me_advice, R.drawable.me_luckypacket, R.drawable.me_settings };

	private final Activity activity;
	private final ArrayList<AppInfo> apps;

	public AppListAdapter(Activity activity, ArrayList<AppInfo> apps) {
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.me_app_item, parent, false);
		}
		AppInfo app = apps.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.me_app_icon);
		TextView name = (TextView) convertView.findViewById(R.id.me_app_name);
		int builtIn = -1;
		for (int i = 0; i < BUILT_IN_IDS.length; i++) {
			if ("onconme".equals(app.catalogId) && BUILT_IN_IDS[i].equals(app.appId)) {
				builtIn = i;
			}
		}
		if (builtIn >= 0) {
			name.setText(BUILT_IN_NAMES[builtIn]);
			icon.setImageResource(BUILT_IN_ICONS[builtIn]);
		} else {
			name.setText(app.name);
			if (TextUtils.isEmpty(app.iconUrl)) {
				icon.setImageResource(R.drawable.me_app_default);
			} else {
				Glide.with(activity).load(app.iconUrl).placeholder(R.drawable.me_app_default).into(icon);
			}
		}
		return convertView;
	}
}
