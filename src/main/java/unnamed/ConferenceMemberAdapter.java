/*
 * Shows each member of one conference as a list row whose buttons, colors and status image follow
 * that member's call status, and turns taps on those buttons into conference core calls. getView
 * binds a recycled row to the member at a given index and stores that member's onconid in the
 * row's holder. The holder is also the click listener, and it looks the member up again by that id
 * at click time. Delete removes the member from the shared conference object and notifies the
 * MemberChangeListener. Call, SIP call and hang-up first check the network, then call CoreImpl and
 * send message 1 to the supplied handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.looso.sfolder.security.MD5;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.onconference.core.CoreImpl;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;

public class ConferenceMemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ConferenceDataType conference;
	private MemberChangeListener listener;
	private Handler handler;
	private ListView listView;
	/**
	 * The conference is kept by reference, so removals made from a row act on the caller's object.
	 * The context must be an InstantMeetingActivity, because the network warnings cast it to one.
	 */
	public ConferenceMemberAdapter(Context context, ConferenceDataType conference, MemberChangeListener listener, Handler handler, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.conference = conference;
		this.listener = listener;
		this.handler = handler;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null conference gives an empty list; otherwise there is one row per member.
		return (conference!=null) ? conference.getMemberCount() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows read their member straight from the conference by index, so no item object is
		// exposed here.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final MemberViewHolder holder;
		// A holder and its button listeners are created only once per inflated view. Because the
		// listeners point at the holder, a click acts on whatever onconid the holder carries at
		// that moment.
		if (convertView == null) {
			holder = new MemberViewHolder();
			convertView = inflater.inflate(R.layout.app_meeting_item, null);			
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.head = (HeadImageView) convertView.findViewById(R.id.meeting_item_badge);

			holder.nickname = (TextView) convertView.findViewById(R.id.meeting_item_textview_nickname);
			holder.onconidView = (TextView) convertView.findViewById(R.id.meeting_item_textview_onconid);
			holder.deleteButton = (Button) convertView.findViewById(R.id.meeting_item_button_delete);
			holder.callButton = (Button) convertView.findViewById(R.id.meeting_item_button_call);
			holder.sipCallButton = (Button) convertView.findViewById(R.id.meeting_item_button_sip_call);
			holder.hangupButton = (Button) convertView.findViewById(R.id.meeting_item_button_hungup);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.meeting_item_loosoimage_status);

			holder.setButtonListeners();
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		
		ConferenceMemberDataType member = this.conference.getMemberByIndex(index);
		// The id is rewritten on every bind because a recycled view may previously have shown a
		// different member.
		holder.onconid = member.onconid;
		holder.onconidView.setText(member.onconid);
		holder.nickname.setText(member.nickname);

		holder.head.setMobile(member.onconid);
		
		// Only HUNGUP, CALLING and INCALL are handled. For any other status, visibility, colors
		// and background stay as the recycled view last had them.
		if(member.status== ConferenceMemberDataType.Status.HUNGUP){
			holder.callButton.setVisibility(View.VISIBLE);  //挂机， 拨打和sip拨打按钮显示
			// The SIP call button is offered only when the conference has useSIP set.
			if(this.conference.useSIP){
				holder.sipCallButton.setVisibility(View.VISIBLE);
			}else{
				holder.sipCallButton.setVisibility(View.GONE);
			}
			holder.hangupButton.setVisibility(View.GONE);
			holder.onconidView.setTextColor(Color.BLACK);
			holder.nickname.setTextColor(Color.BLACK);
			holder.statusImage.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}else if(member.status== ConferenceMemberDataType.Status.CALLING){
			holder.callButton.setVisibility(View.GONE);
			holder.sipCallButton.setVisibility(View.GONE);
			holder.hangupButton.setVisibility(View.VISIBLE); 
			holder.onconidView.setTextColor(Color.WHITE);
			holder.nickname.setTextColor(Color.WHITE);
			holder.statusImage.setVisibility(View.VISIBLE);
			// The MD5 of the id's bytes is compared with a fixed hex digest to choose between two
			// calling images; a null id skips the hash and gets the usual image.
			if(holder.onconid!=null && MD5.toMd5(holder.onconid.getBytes()).equals("67e3fa53d539fe4956475cda6c3bf24")){
				holder.statusImage.setImageResource(R.drawable.egg_status_calling_gif);
			}else{
				holder.statusImage.setImageResource(R.drawable.status_calling_gif);
			}
			convertView.setBackgroundColor(context.getResources().getColor(R.color.grey2));
		}else if(member.status== ConferenceMemberDataType.Status.INCALL){
			holder.callButton.setVisibility(View.GONE);
			holder.sipCallButton.setVisibility(View.GONE);
			holder.hangupButton.setVisibility(View.VISIBLE); 
			holder.onconidView.setTextColor(Color.WHITE);
			holder.nickname.setTextColor(Color.WHITE);
			holder.statusImage.setVisibility(View.VISIBLE);
			holder.statusImage.setImageResource(R.drawable.status_incall);
			// In a call, the row takes a drawable background instead of the plain color used for
			// the other two states.
			convertView.setBackgroundResource(R.drawable.bg_meeting_item_incall);
		}

		return convertView; 
	}

	/**
	 * Called after a delete has removed a member, so the owner can refresh whatever depends on the
	 * member set.
	 */
	public interface MemberChangeListener {
		void onMemberChanged();
	}

	class MemberViewHolder implements View.OnClickListener{
		public HeadImageView head;

		public TextView nickname;
		public TextView onconidView;
		public String onconid;
		public Button deleteButton;
		public Button callButton;
		public Button sipCallButton;
		public Button hangupButton;
		public ImageView statusImage;

		/**
		 * A single holder serves all four buttons; onClick tells them apart by view id.
		 */
		public void setButtonListeners(){
			this.deleteButton.setOnClickListener(this);
			this.callButton.setOnClickListener(this);
			this.sipCallButton.setOnClickListener(this);
			this.hangupButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The member is fetched by id at click time rather than captured at bind time, so the
			// current conference state is used.
			ConferenceMemberDataType member = conference.getMemberByOnconid(onconid);

			int id = v.getId();
			if(id == R.id.meeting_item_button_delete){
				try{
					// A member who is calling or already in the call is kicked through the core
					// before removal; a hung-up member is only removed from the list.
					if (member.status == ConferenceMemberDataType.Status.CALLING || member.status == ConferenceMemberDataType.Status.INCALL) {
						CoreImpl.kickMember(conference, member);
					}
					conference.removeMemberByOnconid(onconid);
					if(listener!=null){
						listener.onMemberChanged();
					}
				}catch(NullPointerException e){

				}
			}else if(id == R.id.meeting_item_button_sip_call){
				// Without a network, a toast is shown through the activity and the method returns,
				// so no core call is made and no handler message is sent.
				if(!(NetworkChecker.isAvailable(context))){
					((InstantMeetingActivity)context).toastToMessage(R.string.im_warning_network_check2);
					return;
				}
				// The third argument is true for the SIP button and false for the plain call
				// button; both paths are otherwise identical.
				CoreImpl.inviteMember(conference, member, true);
				handler.sendEmptyMessage(1);
			}else if(id == R.id.meeting_item_button_call){
				if(!(NetworkChecker.isAvailable(context))){
					((InstantMeetingActivity)context).toastToMessage(R.string.im_warning_network_check2);
					return;
				}
				CoreImpl.inviteMember(conference, member, false);
				handler.sendEmptyMessage(1);
			}else if(id == R.id.meeting_item_button_hungup){
				if(!(NetworkChecker.isAvailable(context))){
					((InstantMeetingActivity)context).toastToMessage(R.string.im_warning_network_check2);
					return;
				}
				CoreImpl.kickMember(conference, member);
				handler.sendEmptyMessage(1);
			}	
		}
	}
}
