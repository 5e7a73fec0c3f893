package com.ralreno.oncon.app.im.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableLayout;
import unnamed.AccountManager;
import unnamed.ContactDao;
import unnamed.ContactItem;
import unnamed.ContactManager;
import unnamed.IndexContract;
import unnamed.MemberAdapter;

/**
 * Contact centre, opened with a "launch" mode. Mode 8 (the Me tab's invite by email) asks for an
 * address and opens the mail app with the invitation; the other modes (5: meeting members, 24:
 * live conference invitees) let the user tick the company's members, put the ticked ones into the
 * selected contacts and go back.
 */
public class ContactMsgCenterActivity extends Activity {
	private static final int LAUNCH_INVITE_EMAIL = 8;
	private static final int LAUNCH_MEETING_MEMBERS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("launch", 0) != LAUNCH_INVITE_EMAIL) {
			pickMembers();
			return;
		}
		setTitle(R.string.enter_emp_email);
		final EditText address = new EditText(this);
		address.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.getText().toString().trim()));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite_text));
				try {
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Toast.makeText(ContactMsgCenterActivity.this, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(address);
		layout.addView(send);
		setContentView(layout);
	}

	/**
	 * The company's members from the contacts store, to tick (not the user). OK puts the ticked ones
	 * into the selected contacts in list order; mode 5 then starts the "enterence" screen with
	 * launch 5 (its onNewIntent takes them), mode 24's caller reads them on resume.
	 */
	private void pickMembers() {
		final ArrayList<ContactItem> members = new ArrayList<ContactItem>();
		LinkedHashMap<String, String> names = new ContactDao(AccountManager.getInstance().getUserId()).getNameMobileMap();
		if (names != null) {
			for (Map.Entry<String, String> entry : names.entrySet()) {
				ContactItem member = new ContactItem();
				member.setId(entry.getKey());
				member.setName(entry.getValue());
				members.add(member);
			}
		}
		final MemberAdapter adapter = new MemberAdapter(this);
		adapter.setItemClickListener(new IndexContract.ItemClickListener<ContactItem>() {
			@Override
			public void onItemClick(View v, int originalPosition, int currentPosition, ContactItem item) {
				if (AccountManager.getInstance().getMobile().equals(item.getId())) {
					return;
				}
				if (adapter.selectedMap.remove(item.getId()) == null) {
					adapter.selectedMap.put(item.getId(), item);
				}
				adapter.refresh();
			}
		});
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ContactItem member : members) {
					if (adapter.selectedMap.containsKey(member.getId())) {
						ContactManager.getInstance().getSelectedContacts().add(member.getId(), member.getName());
					}
				}
				if (getIntent().getIntExtra("launch", 0) == LAUNCH_MEETING_MEMBERS) {
					startActivity(new Intent().setClassName(ContactMsgCenterActivity.this, getIntent().getStringExtra("enterence"))
							.putExtra("launch", LAUNCH_MEETING_MEMBERS));
				}
				finish();
			}
		});
		IndexableLayout list = new IndexableLayout(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);
		adapter.loadData(members, null);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ok);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}
}
