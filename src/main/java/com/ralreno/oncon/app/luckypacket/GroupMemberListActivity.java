/*
 * Lets the user pick members of a group from an indexed list, with a search fragment layered over
 * it, and returns the picks to the caller. onCreate runs layout, views, member loading, listeners
 * and the search bar in that order, since each step uses views or data set by the step before.
 * Members and earlier picks come from the intent extras "members" and "selected". One
 * selectedMembers map is shared by the list adapter and the search fragment, so a toggle in either
 * shows in both. Confirming returns the map under "selected" with RESULT_OK; cancelling returns
 * result code 0 with no data.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.AccountManager;
import unnamed.ContactDao;
import unnamed.ContactItem;
import unnamed.IndexContract;
import unnamed.IndexEntry;
import unnamed.MemberAdapter;

public class GroupMemberListActivity extends FragmentActivity {

    private IndexableLayout indexableLayout;
    private MemberAdapter adapter;
    private SearchBar searchBar;
    private FrameLayout listContainer;
    private SearchGroupMemberListFragment searchFragment;
    private ImageView waitImage;
    private ContactDao contactDao;

    /**
     * Filled from the intent extra and handed to both the adapter and, once indexing finishes, the
     * search fragment.
     */
    private ArrayList<ContactItem> members = new ArrayList<>();
    /**
     * Keyed by item id; the adapter and the search fragment hold this same instance, so it is
     * cleared and refilled, never replaced.
     */
    private HashMap<String, ContactItem> selectedMembers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        loadMembers();
        initListeners();

        initSearchBar();
    }

    public void initLayout() {
        setContentView(R.layout.app_luckypacket_member_list);
    }

    public void initViews() {
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        // The search fragment is declared in the layout and found by its id.
        searchFragment = (SearchGroupMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // Picks made while searching go into the same map as the list's picks.
        searchFragment.selectedMembers = selectedMembers;
        waitImage = (ImageView) findViewById(R.id.wait_pg);
        listContainer = (FrameLayout) findViewById(R.id.List_FL);
        searchBar = (SearchBar) findViewById(R.id.search_bar);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAdapter(this);
        // The adapter reads this map to mark which rows are picked.
        adapter.selectedMap = selectedMembers;
        indexableLayout.setAdapter(adapter);

        searchBar.searchEdit.setHint(R.string.at_search_hint);

        // Creates the DAO once, bound to the current user id.
        if (contactDao == null) {
            contactDao = new ContactDao(AccountManager.getInstance().getUserId());
        }

        indexableLayout.setOverlayStyle_MaterialDesign(Color.RED);
        indexableLayout.setCompareMode(1);
    }

    public void loadMembers() {
        // The animation is started and then stopped at once, because the members below come
        // straight from the intent with no wait.
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.rotate);//添加等待图片旋转动画
        waitImage.startAnimation(ani);

        waitImage.setVisibility(View.GONE);
        waitImage.clearAnimation();  // 停止图片动画
        members.clear();
        members.addAll((ArrayList<ContactItem>) getIntent().getSerializableExtra("members"));
        listContainer.setVisibility(View.VISIBLE);
        // An empty list skips binding, so the adapter and search fragment get no data.
        if (members != null && members.size() > 0) {
            bindMembers();
        }

        // 初始化已选
        selectedMembers.clear();
        // Refilling the existing map, rather than assigning a new one, keeps the adapter and
        // search fragment pointing at the picks from the caller.
        selectedMembers.putAll((HashMap<String, ContactItem>) getIntent().getSerializableExtra("selected"));
    }

    public void initListeners() {
        adapter.setItemClickListener(new IndexContract.ItemClickListener<ContactItem>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, ContactItem item) {
                // 自己不能被选中
                if (AccountManager.getInstance().getMobile().equals(item.getId()))
                    return;

                // Tapping toggles a pick: an id already in the map is removed, any other is added,
                // and the refresh redraws the checks.
                if (selectedMembers.containsKey(item.getId())) {
                    selectedMembers.remove(item.getId());
                } else {
                    selectedMembers.put(item.getId(), item);
                }
                adapter.refresh();
            }
        });

        searchBar.onSearchListener = new SearchBar.OnSearchListener() {

            @Override
            public void search() {
                String keyStr = searchBar.searchEdit.getText().toString();
                // A search shows the fragment if needed and filters it by the current text.
                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                }
                searchFragment.filterMembers(keyStr);
            }

            @Override
            public void clear() {
                // Clearing hides the fragment, resets its filter to an empty key, and refreshes
                // the list so picks made while searching appear there.
                if (!searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                }
                searchFragment.filterMembers("");
                adapter.refresh();
            }
        };
    }

    /**
     * 新搜索布局的初始化
     */
    private void initSearchBar() {
        // The fragment starts hidden so the full list is visible until something is typed.
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

        searchBar.onTextChangedListener = new SearchBar.OnTextChangedListener() {

            @Override
            public void textChanged() {

                String keyStr = searchBar.searchEdit.getText().toString();
                // Whitespace-only text counts as empty and hides the fragment, but filterMembers
                // still receives the untrimmed text, e.g. two spaces.
                if (keyStr.trim().length() > 0) {
                    if (searchFragment.isHidden()) {

                        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {

                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                    }
                }
                searchFragment.filterMembers(keyStr);
            }
        };
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open search, emptying the field and refreshing the list; only with
        // search hidden does it leave the screen.
        if (!searchFragment.isHidden()) {
            searchBar.searchEdit.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
            adapter.refresh();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the members into the adapter's index; when that completes, the search fragment gets
     * the same list, and a missing adapter is rebuilt with the shared map before loading.
     */
    private void bindMembers() {
        if (adapter != null) {
            adapter.loadData(members, new IndexContract.DataCallback<ContactItem>() {
                @Override
                public void onDataLoaded(List<IndexEntry<ContactItem>> result) {
                    searchFragment.showMembers(members);
                }
            });
        } else {
            adapter = new MemberAdapter(this);
            adapter.selectedMap = selectedMembers;
            indexableLayout.setAdapter(adapter);
            adapter.loadData(members, new IndexContract.DataCallback<ContactItem>() {
                @Override
                public void onDataLoaded(List<IndexEntry<ContactItem>> result) {
                    searchFragment.showMembers(members);
                }
            });
        }
    }

    public void onClick(View v) {
        // Left title button cancels with code 0; right title button returns the shared picks map
        // under "selected".
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            // 取消
            setResult(0, null);
            finish();
        } else if (i == R.id.common_title_TV_right) {
            // 确定
            Intent data = new Intent();

            // 已选的人
            data.putExtra("selected", selectedMembers);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
