/*
 * Shows a post's photos in a grid. Each cell loads its image through ImageLoader from a remote URL
 * built with fileUrlPrefix and a local path under imageDir, with a default picture as the
 * placeholder. A play overlay appears on every cell when setShowPlay(true) has been called.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

public class MediaGridAdapter extends BaseAdapter {

	public ArrayList<PhotoItem> items;
	public Context context;
	
	/**
	 * One flag for the whole grid. setShowPlay does not refresh cells already drawn, so it is set
	 * before the adapter is attached.
	 */
	private boolean showPlay = false;

	public MediaGridAdapter(Context context, ArrayList<PhotoItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendcircle_item_gridview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.friendcircle_item_gridview_item_iv);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PhotoItem item = items.get(position);
            // An empty url yields empty remote and local paths rather than the bare prefixes.
            String largePath = StringUtils2.isEmpty(item.url) ? "" : AppConstants.fileUrlPrefix + item.url;
            String smallPath = StringUtils2.isEmpty(item.url) ? "" : LocalPaths.imageDir + item.url;
            ImageLoader.load(MyApplication.getInstance(), largePath, smallPath, R.drawable.defaultpic, holder.image);
		
		if(showPlay)
			holder.playIcon.setVisibility(View.VISIBLE);
		else
			holder.playIcon.setVisibility(View.GONE);
		
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView playIcon;
	}
	
	public void setShowPlay(boolean isShow){
		showPlay = isShow;
	}
}
