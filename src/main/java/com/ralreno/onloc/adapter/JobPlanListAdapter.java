/*
 * Lists customers from JobPlanInfo items, each row carrying a check mark. The check mark shows
 * whether CustomerChooserData holds the row's customer phone number. Clicking a row flips only the
 * check image and sends a message to the handler. The message carries 3009 and the item when the
 * number is not yet selected, or 3010 and the number when it is. CustomerChooserData itself is not
 * changed here.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.entry.CustomerChooserData;
import com.ralreno.onloc.entry.JobPlanInfo;

public class JobPlanListAdapter extends ArrayListAdapter<JobPlanInfo> {

	private Handler handler;

	public JobPlanListAdapter(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.w_jobplan_list_adapter_item, null);
			holder = new ViewHolder();

			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.cli_icon_iv);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.cli_title_tv);
			holder.infoTv = (TextView) convertView
					.findViewById(R.id.cli_info_tv);
			holder.rightTv = (TextView) convertView
					.findViewById(R.id.cli_right_tv);
			holder.chooser = (ImageView) convertView
					.findViewById(R.id.add_jobplan_chooser);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on every bind, because a recycled row's holder may still hold
		// another row's position, and the click listener relies on it to find the item.
		holder.position = position;

		// A bitmap on the item takes priority; without one, the item's icon resource is used.
		if (mList.get(position).getBitmap() != null) {
			holder.iconIv.setImageBitmap(mList.get(position).getBitmap());
		} else {
			holder.iconIv.setImageResource(mList.get(position).getIconResId());
		}
		holder.titleTv.setText(mList.get(position).getCustomer_name());
		holder.infoTv.setText(mList.get(position).getCustomer_complay());
		holder.rightTv.setText(mList.get(position).getCustomer_tel());
		String jobTel = mList.get(position).getCustomer_tel();
		// Selection is keyed by phone number, so rows that share a number show the same check
		// state.
		if (CustomerChooserData.getInstance().isSelected(jobTel)) {
			holder.chooser
					.setImageResource(R.drawable.w_btn_check_on_normal);
		} else {
			holder.chooser
					.setImageResource(R.drawable.w_btn_check_off_normal);
		}
		convertView.setBackgroundColor(Color.parseColor("#00000000"));
		// One shared listener serves all rows; it reads the row from the ViewHolder tag set when
		// the row is inflated.
		convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}

	class ViewHolder {

		ImageView iconIv;
		TextView titleTv;
		TextView rightTv;
		TextView infoTv;
		ImageView chooser;
		int position;

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			Message message = Message.obtain();
			String jobTel = mList.get(viewHolder.position).getCustomer_tel();
			// The check state is read before the click changes anything, so an unselected number
			// sends 3009 with the whole item, while a selected one sends 3010 with just the
			// number.
			if (!CustomerChooserData.getInstance().isSelected(jobTel)) {
				message.what = 3009;
				viewHolder.chooser
						.setImageResource(R.drawable.w_btn_check_on_normal);
				message.obj = mList.get(viewHolder.position);
			} else {
				message.what = 3010;
				viewHolder.chooser
						.setImageResource(R.drawable.w_btn_check_off_normal);
				message.obj = jobTel;
			}
			handler.sendMessage(message);

		}
	};

}
