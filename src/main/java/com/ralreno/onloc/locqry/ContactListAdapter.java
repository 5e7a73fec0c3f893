/*
 * Shows one level of an organization tree as a list mixing department rows and member rows, each
 * with a checkbox that mirrors the item's selection flag. Tapping a row toggles that item's
 * selection and then asks ContactChooserData to refresh. Tapping a department's drill-in icon
 * rewrites the list with that department's sub-departments and then its members, and reports the
 * move through onDeptChangeListener.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.DepartmentData;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;

/**
 * 组织机构列表
 */
public class ContactListAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument, so whoever creates the adapter shares this same list
	 * with it and sees every rewrite.
	 */
	ArrayList datas = new ArrayList();
	Context context = null;

	public ContactListAdapter(Context context, ArrayList datas) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two row layouts; getItemViewType keeps recycled views matched to their layout,
		// so a reused convertView carries the Holder fields that its layout filled.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object data = datas.get(position);
		if (data instanceof DepartmentData) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object data = datas.get(position);
		Holder holder = null;
		// Department holders fill sub but not head, and member holders fill head but not sub, so
		// the split by view type must stay in step with this branch.
		if (convertView == null) {
			holder = new Holder();
			if (data instanceof DepartmentData) {
				convertView = LayoutInflater.from(context).inflate(R.layout.w_locqry_contactlist_dept_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.sub = (ImageView) convertView.findViewById(R.id.sub);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.w_locqry_contactlist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.member_name);
				holder.head = (TextView) convertView.findViewById(R.id.member_head);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (data instanceof DepartmentData) {
			DepartmentData dept = (DepartmentData) data;
			holder.name.setText(((DepartmentData) data).deptab);
			if (dept.isSelected()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// 相应下级，上级点击
			holder.sub.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DepartmentData dept = (DepartmentData) data;
					datas.clear();
					datas.addAll(dept.depts);
					datas.addAll(dept.members);
					notifyDataSetChanged();
					if (onDeptChangeListener != null) {
						onDeptChangeListener.onDeptChange(dept);
					}
				}
			});
		} else {
			MemberData member = (MemberData) data;
			holder.name.setText((member).name);
			holder.head.setText(MemberData.getShowName(member.name));
			if (member.isSelected) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}

		final Holder myholder = holder;
		// Rebound on every getView call so that a recycled row acts on its current item, not the
		// one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (data instanceof DepartmentData) {
					DepartmentData group = (DepartmentData) data;
					// Departments toggle through selecT and leave their checkbox to the next
					// redraw, while members set their checkbox at once and pass themselves to the
					// chooser.
					if (group.isSelected()) {
						group.selecT(false);
					} else {
						group.selecT(true);
					}
					ContactChooserData.getInstance().afterSelectedMembersChange();
				} else {
					MemberData member = (MemberData) data;
					if (member.isSelected) {
						myholder.checkBox.setChecked(false);
						member.select(false);
					} else {
						myholder.checkBox.setChecked(true);
						member.select(true);
					}
					ContactChooserData.getInstance().afterSelectedMembersChange(member);
				}
			}
		});

		return convertView;
	}

	OnDeptChangeListener onDeptChangeListener;

	public interface OnDeptChangeListener {
		void onDeptChange(DepartmentData data);
	}

	/**
	 * Cached on each row with setTag, so findViewById runs only once per inflated row.
	 */
	static class Holder {
		TextView name;
		TextView head;
		CheckBox checkBox;
		ImageView sub;
	}
}
