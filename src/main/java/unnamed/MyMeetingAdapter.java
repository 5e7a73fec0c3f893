/*
 * Shows the user's meetings as list rows. Each row has a subject, a short list of member display
 * names resolved through ContactNameCache, and a start time passed through StringUtil.repNull. The
 * list is held by reference and indexed directly by position, so there is no extra tile.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;

public class MyMeetingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Conference> meetings;
	private ContactNameCache nameFormatter;

	class ViewHolder {
		public TextView subject;
		public TextView members;
		public TextView startTime;
	}

	public MyMeetingAdapter(Context context, ArrayList<Conference> meetings) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.meetings = meetings;
		this.nameFormatter = new ContactNameCache(context);
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return (meetings != null) ? meetings.size() : 0;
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
			convertView = inflater.inflate(R.layout.app_meeting_mycnf_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.subject = (TextView) convertView.findViewById(R.id.confsubject);
			holder.members = (TextView) convertView.findViewById(R.id.members);
			holder.startTime = (TextView) convertView.findViewById(R.id.start_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Conference meeting = meetings.get(position);

		holder.subject.setText(meeting.subject);
		// At most four display names are joined with "、". Once the fourth is appended and more
		// remain, the etc string is added and the loop stops. Six members give "A、B、C、D" plus etc.
		// Four or fewer give only the names.
		StringBuffer names = new StringBuffer();
		ConferenceMember member;  
		int memberAmount = meeting.members.size();
		for (int i = 0; i < memberAmount; i++) {
			member = meeting.members.get(i);
			if(i>0){
				names.append("、");
			}
			names.append(nameFormatter.getDisplayName(member.userName));	
			// Here i+1 is the number of names appended so far. The break is taken only when that
			// count reaches 4 and the meeting has more than four members.
			if(i+1 >=4 && memberAmount > 4){//列表显示人数
				names.append(context.getString(R.string.etc));
				break;
			}
		}
		holder.members.setText(names.toString());
		holder.startTime.setText(StringUtil.repNull(meeting.startTime));

		return convertView;
	}
}
