/*
 * Lists the members chosen for a meeting as grid tiles and appends an add tile while there is
 * room. Each member tile shows a head image and a display name from ContactNameCache. A delete
 * icon removes that member from the caller's list, which the adapter holds by reference, and
 * refreshes the grid. The icon is hidden on the tile for the current account's own number.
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

public class MeetingMemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ConferenceMember> members;
	private ContactNameCache nameFormatter;

	class ViewHolder {
		public HeadImageView head;
		public TextView name;
		public ImageView deleteButton;
	}

	public MeetingMemberAdapter(Context context, List<ConferenceMember> members) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.members = members;
		nameFormatter = new ContactNameCache(context);
	}

	@Override
	public int getCount() {
		// A null list gives 0 tiles. With fewer than 20 members one slot is added for the add
		// tile: 19 members give 20 tiles. With 20 or more members the count equals the member
		// count and no add tile appears.
		int size = 0;
		if (members != null) {
			size = members.size();
			if (size < 20) {
				size++;  //＋1
			}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.app_meeting_member_item, null);			
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.delmem);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The index equal to the list size is the trailing add tile, which exists only when
		// getCount added that extra slot.
		if(position == members.size()){
			Glide.with(MyApplication.getInstance()).load(R.drawable.icon_add).into(holder.head);
			holder.name.setText("");
			holder.deleteButton.setVisibility(View.GONE);
			
		}else{
		
			final ConferenceMember member = members.get(position);
			holder.head.setMobile(member.userName);
			holder.name.setText(nameFormatter.getDisplayName(member.userName));
			
			// The logged-in account's mobile number is compared with the member's userName, so the
			// user cannot delete their own tile.
			String userName = AccountManager.getInstance().getMobile();
			
			if(userName.equals(member.userName)){
				holder.deleteButton.setVisibility(View.GONE);
			}else{
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind and captures this tile's member, so a recycled
			// view removes the member it now shows. After a removal drops the count below 20,
			// notifyDataSetChanged brings the add tile back.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					members.remove(member);
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}
}
