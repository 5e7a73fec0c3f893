/*
 * A contact picker screen that shows the organisation tree, a search fragment hidden at first, and
 * a selected-count bar, all reading the shared ContactChooserData selection. setValue preloads the
 * selection from LocQryActivity.toMobiles and starts a background refresh of the organisation,
 * which rebinds both lists when it finishes. The activity registers itself as an
 * AfterSelectMemberChangeListener and refreshes the list, the select-all state, the count and the
 * clear label on each notice. Selections from the search fragment arrive as messages on the
 * handler. Confirming returns the selected mobiles in the "contacts" extra with result code RES.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.CacheStore;

public class ContactListActivity extends FragmentActivity implements ContactChooserData.AfterSelectMemberChangeListener, View.OnClickListener {

   
    private ContactListView contactListView;
    private WSearchContactFragment mSearchContactFragment;
    private ChooserSelectedListView mSelectedListView;
    private ImageView wait_pg;
    private SearchBar search_bar;
    private TitleView titleV;
    private FrameLayout List_FL;

    /**
     * REQ is not read here. RES is the result code for both the confirm and the title back-button
     * exits.
     */
    public static final int REQ = 10000;
    public static final int RES = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run after setContentView, and setValue and setListener rely on the views
        // it finds.
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        setValue();
        setListener();
        initSearch();
    }

    

    /**
     * 退出程序时
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the singleton's listener list, so the static instance stops
        // calling into a destroyed screen.
        ContactChooserData.getInstance().afterSelectMemberChangeListeners.remove(this);
    }

    /**
     * 初始化布局文件并绑定View
     */
    public void initContentView() {
        setContentView(R.layout.w_locqry_contactlist_activity);
    }

    /**
     * 初始化View
     */
    public void initView() {
        contactListView = (ContactListView) findViewById(R.id.contact_list);
        mSearchContactFragment = (WSearchContactFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // Handles the 3003 and 3004 messages from the fragment.
        mSearchContactFragment.handler = handler;
        wait_pg = (ImageView) findViewById(R.id.wait_pg);
        search_bar = (SearchBar) findViewById(R.id.search_bar);
        titleV = (TitleView) findViewById(R.id.title);
        List_FL = (FrameLayout) findViewById(R.id.List_FL);
        search_bar.searchEdit.setHint(R.string.search_hint);
        mSelectedListView = (ChooserSelectedListView) findViewById(R.id.selectedlist);
        mSelectedListView
                .setOnOKButtonClickListener(new ChooserSelectedListView.OnOKButtonClickListener() {
                    @Override
                    public void onOKButtonClickListener() {
                        // getMemberNumber builds a new list before removeAllMembers empties the
                        // store, so the result keeps the mobiles.
                        Intent intent = new Intent();
                        ArrayList<String> al = ContactChooserData.getInstance().getMemberNumber();
                        intent.putExtra("contacts", al);
                        setResult(RES, intent);
                        mSelectedListView.removeAllMembers();
                        finish();
                    }
                });
        mSelectedListView.setOnChangeListener(new ChooserSelectedListView.OnChangeListener() {
            @Override
            public void onChange() {
                showClear();
            }
        });
        // Tapping the bar anywhere other than the OK button opens the full selected list.
        mSelectedListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactListActivity.this, SelectedContactListActivity.class));
            }
        });
    }

    /**
     * 设置显示数据
     */
    public void setValue() {
        // Binds the cached organisation at once, so the list has content before the background
        // query ends.
        contactListView.setOrg(LocQryActivity.org);
        mSearchContactFragment.bindDatas(LocQryActivity.org.allMembers);
        // Starts from an empty selection and then preselects each mobile in toMobiles. The stored
        // value is whatever getMemberFromAllMembers returns, and only MemberData values come back
        // from getMemberNumber.
        mSelectedListView.removeAllMembers();
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.rotate);
        wait_pg.startAnimation(animation);
        if (LocQryActivity.toMobiles != null && LocQryActivity.toMobiles.size() > 0) {
            for(String mobile:LocQryActivity.toMobiles) {
                MemberData memberData = LocQryActivity.org.getMemberFromAllMembers(mobile);
                mSelectedListView.addMember(mobile, memberData, null);
            }
        }
        showClear();
        new QueryMemberAsyncTask().execute();
    }

    @Override
    public void onBackPressed() {
        // While search is showing, Back clears the query and hides the results instead of leaving
        // the screen.
        if (!mSearchContactFragment.isHidden()) {
            search_bar.searchEdit.setText("");
            getSupportFragmentManager().beginTransaction().hide(mSearchContactFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置监听（集合）
     */
    public void setListener() {
        // Matched by the removal in onDestroy.
        ContactChooserData.getInstance().afterSelectMemberChangeListeners.add(this);

        search_bar.onSearchListener = new SearchBar.OnSearchListener() {
            @Override
            public void search() {
                String key = search_bar.searchEdit.getText().toString();
                if (mSearchContactFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(mSearchContactFragment).commit();
                }
                mSearchContactFragment.bindQueryText(key);
            }

            @Override
            public void clear() {
                if (!mSearchContactFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(mSearchContactFragment).commit();
                }
                mSearchContactFragment.bindQueryText("");
            }
        };
    }

    /**
     * The fragment starts hidden. Non-blank text shows it and blank text hides it, and the query
     * is passed on in both cases so the results match the box.
     */
    private void initSearch() {
        getSupportFragmentManager().beginTransaction().hide(mSearchContactFragment).commit();
        search_bar.onTextChangedListener = new SearchBar.OnTextChangedListener() {
            @Override
            public void textChanged() {
                String key = search_bar.searchEdit.getText().toString();
                if (key.trim().length() > 0) {
                    if (mSearchContactFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(mSearchContactFragment).commit();
                    }
                } else {
                    if (!mSearchContactFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(mSearchContactFragment).commit();
                    }
                }
                mSearchContactFragment.bindQueryText(key);
            }
        };
    }

    /**
     * With query false nothing happens and the cached organisation stays. A network result with
     * status "1" records the query time and caches the organisation under the user id plus
     * contactsCacheKey. Any other result leaves both unchanged.
     */
    public void getMember(boolean query) {
        if (query) {
            NetInterfaceStatusDataStruct rsl = new NetInterface(this).getDepTreeBySimid(AccountManager.getInstance().getUserId(), LocQryActivity.org, LocQryActivity.toMobiles);
            if (rsl != null && "1".equals(rsl.getStatus())) {
                LocQryActivity.contactsQryDate = Calendar.getInstance().getTime();
                CacheStore.put(LocQryActivity.org, AccountManager.getInstance().getUserId() + LocQryActivity.contactsCacheKey, MyApplication.getInstance());
            }
        }
    }

    /**
     * 按钮事件监听
     *
     * @param view
     */
    public void onClick(View view) {
        // The left title button leaves with RES and no data. The right button's label is set by
        // showClear only while something is selected. It clears the selection in whichever view is
        // visible, then notifies all listeners, this activity included.
        int i = view.getId();
        if (i == R.id.common_title_TV_left) {// 返回按钮
            setResult(RES, null);
            finish();

        } else if (i == R.id.common_title_TV_right) {
            if (mSearchContactFragment.isHidden()) {
                contactListView.clearCurrSelect();
            } else {
                mSearchContactFragment.clearCurrSelect();
            }
            ContactChooserData.getInstance().afterSelectedMembersChange();
        }
    }

    /**
     * Also refreshes the search fragment, which the single-member variant below does not.
     */
    @Override
    public void afterSelectMemberChange() {
        contactListView.adapter.notifyDataSetChanged();
        contactListView.updSelectAllStatus();
        mSelectedListView.updSelectedMembersCount();
        mSearchContactFragment.notifyDataSetChanged();
        showClear();
    }

    @Override
    public void afterSelectMemberChange(MemberData memberData) {
        contactListView.adapter.notifyDataSetChanged();
        contactListView.updSelectAllStatus();
        mSelectedListView.updSelectedMembersCount();
        showClear();
    }

	/**
	 * Resets the tree through clearRoot before redrawing.
	 */
	@Override
	public void clearSelectMember() {
		contactListView.clearRoot();
		contactListView.adapter.notifyDataSetChanged();
		contactListView.updSelectAllStatus();
		mSelectedListView.updSelectedMembersCount();
		mSearchContactFragment.notifyDataSetChanged();
		showClear();
	}

    /**
     * The clear label appears only while at least one member is selected.
     */
    private void showClear() {
        if (ContactChooserData.getInstance().getMemberCount() > 0) {
            titleV.setRightValue(getString(R.string.clear_history));
        } else {
            titleV.setRightValue("");
        }
    }

    class QueryMemberAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Reuses data fetched within the last 3600000 ms, which is one hour. A query 30
                // minutes ago skips the network, while one 61 minutes ago, or no query yet,
                // triggers it. Failures are only logged, and onPostExecute still runs.
                if (LocQryActivity.contactsQryDate != null
                        && Calendar.getInstance().getTimeInMillis()
                        - LocQryActivity.contactsQryDate.getTime() <= 3600000) {
                    getMember(false);
                } else {
                    getMember(true);
                }
            } catch (Exception e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the UI thread, so it can swap the spinner for the list and rebind both views to
         * the possibly refreshed organisation.
         */
        @Override
        protected void onPostExecute(String result) {
            // 完成刷新，隐藏刷新图标
            wait_pg.setVisibility(View.GONE);
            wait_pg.clearAnimation();
            List_FL.setVisibility(View.VISIBLE);
            contactListView.setOrg(LocQryActivity.org);
            mSearchContactFragment.bindDatas(LocQryActivity.org.allMembers);
        }

    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 3003 marks the member selected and 3004 unselected, and both then notify
                // listeners with that member.
                case 3003:
                    MemberData memberData = (MemberData)msg.obj;
                    memberData.select(true);
                    ContactChooserData.getInstance().afterSelectedMembersChange(memberData);
                    break;
                case 3004:
                    memberData = (MemberData)msg.obj;
                    memberData.select(false);
                    ContactChooserData.getInstance().afterSelectedMembersChange(memberData);
                    break;

            }
        }
    };
}
