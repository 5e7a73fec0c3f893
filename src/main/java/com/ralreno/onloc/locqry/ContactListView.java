/*
 * Hosts the contact picker: a breadcrumb guide of departments, a list of the current department's
 * children, and a select-all checkbox. Both drilling in from the list and jumping back through the
 * guide rebuild the same shared list, sub-departments first and then members, and then refresh the
 * select-all state. setOrg loads the organization into a synthetic root department, which is the
 * guide's first entry.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.DepartmentData;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;

import java.util.ArrayList;

/**
 * 通讯录
 */
public class ContactListView extends LinearLayout {

	public ContactListView(Context context) {
		super(context);
		init();
	}

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ContactListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	ListView listView;
	ContactListAdapter adapter;
	ArrayList datas = new ArrayList();
	ContactDeptGuideView guideView;

	/**
	 * The adapter callback uses guideView before guideView is looked up; this works because the
	 * callback only runs on a later tap, so the lookup must stay inside init.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.w_locqry_contactlist, this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ContactListAdapter(getContext(), datas);
		adapter.onDeptChangeListener = new ContactListAdapter.OnDeptChangeListener() {
			@Override
			public void onDeptChange(DepartmentData data) {
				guideView.addDept(data);
				updSelectAllStatus();
			}
		};
		listView.setAdapter(adapter);
		guideView = (ContactDeptGuideView) findViewById(R.id.guide);
		guideView.onDeptChangeListener = new ContactDeptGuideView.OnDeptChangeListener() {
			@Override
			public void onDeptChange(DepartmentData dept) {
				datas.clear();
				datas.addAll(dept.depts);
				datas.addAll(dept.members);
				adapter.notifyDataSetChanged();
				updSelectAllStatus();
			}
		};
		// The root has an empty deptid and the contact string as its label; as the first guide
		// entry it is where going back ends.
		rootDept = new DepartmentData();
		rootDept.deptid = "";
		rootDept.deptab = getResources().getString(R.string.contact);
		guideView.addDept(rootDept);

		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
		selectAllLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The new value is the inverse of what the box now shows, and it is applied to the
				// whole current department.
				boolean isChecked = ! selectAllCheckBox.isChecked();
				guideView.getCurrDept().selecT(isChecked);
				ContactChooserData.getInstance().afterSelectedMembersChange();
			}
		});
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		updSelectAllStatus();
	}

	private DepartmentData rootDept;

	/**
	 * The children are copied into rootDept and pointed at it as parentDept before the counts are
	 * computed. The root becomes selected only when newCount is nonzero and equals
	 * selectedMemCount: 4 and 4 selects it, while 0 and 0 leaves it as it was.
	 */
	public void setOrg(Orgnization org) {
		rootDept.depts.clear();
		rootDept.depts.addAll(org.depts);
		rootDept.members.clear();
		rootDept.members.addAll(org.members);
		for (MemberData m : rootDept.members) {
			m.parentDept = rootDept;
		}
		for (DepartmentData d : rootDept.depts) {
			d.parentDept = rootDept;
		}
		rootDept.computeMemNum();
		rootDept.updSelectedMemCount();
		if (rootDept.newCount != 0 && rootDept.newCount == rootDept.selectedMemCount) {
			rootDept.isSelected = true;
		}
		datas.clear();
		datas.addAll(rootDept.depts);
		datas.addAll(rootDept.members);
		adapter.notifyDataSetChanged();
		updSelectAllStatus();
	}

	LinearLayout selectAllLayout;
	CheckBox selectAllCheckBox;

	public void updSelectAllStatus() {
		if (guideView.getCurrDept().isSelected()) {
			selectAllCheckBox.setChecked(true);
		} else {
			selectAllCheckBox.setChecked(false);
		}
	}

	public void clearCurrSelect() {
		guideView.getCurrDept().selecT(false);
	}

	/**
	 * Unlike clearCurrSelect, this unselects from the root rather than from the department being
	 * shown.
	 */
	public void clearRoot() {
		rootDept.selecT(false);
	}
}
