/*
 * Binds a grid of selected conference members behind a leading add tile. Positions are shifted by
 * one against the caller's list, which is held by reference. Each member tile shows a head image
 * and a display name from ContactNameCache. Idle members get a cover overlay.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * Grid adapter with the "add" tile first and members after it.
 */
public class SelectedMemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ConferenceMember> members;
	private ContactNameCache nameFormatter;

	class ViewHolder {
		public HeadImageView head;
		public TextView name;
		public TextView cover;
		public ImageView deleteIcon;
	}

	public SelectedMemberAdapter(Context context,List<ConferenceMember> members) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.members = members;
		this.nameFormatter = new ContactNameCache(context);
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows. One slot is added for the add tile, so 5 members give 6 rows.
		int size = 0;
		if (members != null) {
			size = members.size();
			size++;  //＋1
		}

		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.app_meeting_member_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.cover = (TextView) convertView.findViewById(R.id.cover);
			holder.deleteIcon = (ImageView)convertView.findViewById(R.id.delmem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		members.size();

		// Both overlays are reset on every bind so that a view recycled from a member tile does
		// not carry its cover onto the add tile. The delete icon is never shown by this adapter.
		holder.deleteIcon.setVisibility(View.GONE);
		holder.cover.setVisibility(View.GONE);

		if(position== 0 ){
			Glide.with(MyApplication.getInstance()).load(R.drawable.icon_add).into(holder.head);
			holder.name.setText("");

		}else{
			// The add tile occupies position 0, so position 3 shows members.get(2). The last
			// position, equal to the list size, maps to the last member.
			ConferenceMember member = members.get(position-1);
			holder.head.setMobile(member.userName);
			holder.name.setText(nameFormatter.getDisplayName(member.userName));

			// The cover is shown only for members reporting isIdle().
			if(member.isIdle()){
				holder.cover.setVisibility(View.VISIBLE);
			}else{
				holder.cover.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
