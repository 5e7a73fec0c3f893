/*
 * Binds a list of ConnectionsInfo into connections_list_item rows and reuses recycled views
 * through ViewHolder. Each row shows an avatar image or a one-character text avatar, the name, the
 * phone number with an optional label, and a relation line. The relation line and its icon depend
 * on relationLevel. setConnections only swaps the list reference, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ConnectionsInfo;

import java.util.List;

public class ConnectionsAdapter extends BaseAdapter {

	private List<ConnectionsInfo> connections;
	private Context context;
	/**
	 * Only 1 and 2 are handled. With any other value the bottom text stays empty and the relation
	 * icon keeps whatever a recycled row showed.
	 */
	private int relationLevel;// 1 在我的人脉中显示 2在他的人脉中显示
	private LayoutInflater	inflater;
	
	public ConnectionsAdapter(Context context, List<ConnectionsInfo> connections,int relationLevel) {
		this.context = context;
		this.relationLevel = relationLevel;
		this.connections = connections;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Does not notify the list view; getCount reads the new list only on the next refresh.
	 */
	public void setConnections(List<ConnectionsInfo> connections){
		this.connections = connections;
	}
	
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ConnectionsInfo connectionsInfo = connections.get(i);
		
		ViewHolder viewHolder;
		// Views are looked up once per inflated row and then cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.connections_list_item, viewGroup, false);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.connections_list_item_avatar);
			viewHolder.avatarTextView = (TextView)convertView.findViewById(R.id.connections_list_item_avatar_tv);
			viewHolder.topText = (TextView)convertView.findViewById(R.id.connections_list_item_top_txt);
			viewHolder.topRightText = (TextView)convertView.findViewById(R.id.connections_list_item_top_right_txt);
			viewHolder.middleText = (TextView)convertView.findViewById(R.id.connections_list_item_middle_txt);
			viewHolder.middleRightText = (TextView)convertView.findViewById(R.id.connections_list_item_middle_right_txt);
			viewHolder.bottomText = (TextView)convertView.findViewById(R.id.connections_list_item_bottom_txt);
			viewHolder.bottomRightText = (TextView)convertView.findViewById(R.id.connections_list_item_bottom_right_txt);
			viewHolder.relationIcon = (ImageView)convertView.findViewById(R.id.connections_list_item_relation);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		//头像
		if (TextUtils.isEmpty(connectionsInfo.avatarUrl)) {
			viewHolder.avatarView.setVisibility(View.GONE);
			viewHolder.avatarTextView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(connectionsInfo.name)) {
				String account = StringUtils2.filterName(connectionsInfo.name);
				if (!TextUtils.isEmpty(account)) {
					// Takes the last char of the filtered name; for example, if filterName
					// returned "Wang", the avatar would show "g".
					viewHolder.avatarTextView.setText(account.substring(account.length() - 1));
				}else {
					viewHolder.avatarView.setVisibility(View.VISIBLE);
					viewHolder.avatarTextView.setVisibility(View.GONE);
					viewHolder.avatarView.setImageResource(R.drawable.avatar_img_loading);
				}
			}else {
				viewHolder.avatarView.setVisibility(View.VISIBLE);
				viewHolder.avatarTextView.setVisibility(View.GONE);
				viewHolder.avatarView.setImageResource(R.drawable.avatar_img_loading);
			}
		}else {
			viewHolder.avatarView.setVisibility(View.VISIBLE);
			viewHolder.avatarTextView.setVisibility(View.GONE);
			ImageLoader.load(context, connectionsInfo.avatarUrl, "", R.drawable.avatar_img_loading,
					viewHolder.avatarView);
		}
		
		//名字
		if (!TextUtils.isEmpty(connectionsInfo.name)) {
			viewHolder.topText.setText(connectionsInfo.name);
		}else {
			viewHolder.topText.setText("");
		}
		//手机号
		StringBuilder sb1 = new StringBuilder(connectionsInfo.phone);
		
		// Only the exact string "1" adds the suffix, giving text such as "phone,label".
		if ("1".equals(connectionsInfo.onconUser)) {
			sb1.append(",");
			sb1.append(context.getString(R.string.oncon_user));
		}
		viewHolder.middleText.setText(sb1.toString());
		
		
		StringBuilder sb = new StringBuilder();
		// At level 1, relation "1" maps to the friend label and "2" to the in-their-contacts
		// label; any other value is shown as is. At level 2 the raw relation is always shown.
		if (relationLevel == 1) {
			if ("1".equals(connectionsInfo.relation)) {
				sb.append(context.getString(R.string.connections_friend));
			}else if ("2".equals(connectionsInfo.relation)) {
				sb.append(context.getString(R.string.connections_you_in_his_contact));
			}else {
				sb.append(connectionsInfo.relation);
			}
		}else if (relationLevel == 2) {
			sb.append(connectionsInfo.relation);
		}
		//人脉数
		if (!"0".equals(connectionsInfo.friendCount) && relationLevel == 1 && 
				!TextUtils.isEmpty(connectionsInfo.friendCount) && !"0".equals(connectionsInfo.friendCount)) {
			// Reached only at level 1 with a non-empty friendCount other than "0". For example,
			// "12" appends a comma and nums_of_friends formatted with "12"; if the relation text
			// was empty, the line starts with the comma.
			sb.append(",");
			sb.append(String.format(context.getString(R.string.nums_of_friends), connectionsInfo.friendCount));
		}
		
		viewHolder.bottomText.setText(sb.toString());
		
		if (relationLevel == 1) {
			viewHolder.relationIcon.setImageResource(R.drawable.relation_dist1);
		}else if (relationLevel == 2) {
			viewHolder.relationIcon.setImageResource(R.drawable.relation_dist2);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return connections == null ? 0 : connections.size();
	}

	@Override
	public Object getItem(int i) {
		return connections.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView	avatarTextView;
		TextView	topText;
		TextView	topRightText;
		TextView	middleText;
		TextView	middleRightText;
		TextView	bottomText;
		TextView	bottomRightText;
		ImageView	relationIcon;
	}
}
