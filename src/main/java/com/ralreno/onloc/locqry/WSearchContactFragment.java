/*
 * Shows a searchable list of contacts in a RecyclerView and lets the user tick them on or off. The
 * host supplies the full list through bindDatas and the query through bindQueryText, in either
 * order: a query that arrives before the data is kept lowercased in mQueryText and applied once
 * bindDatas builds the adapter. SearchAdapter filters against the full mDatas list, keeps the
 * matches in its own items list, and shows the no-result label when nothing matches. Row check
 * state is read from ContactChooserData, and each tap is reported to the public handler as a
 * message carrying the member, so handler must be assigned before any row is tapped.
 */
package com.ralreno.onloc.locqry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人搜索，
 * <p>
 */
public class WSearchContactFragment extends Fragment {
    /**
     * Lowercased query stored while no data is bound; it is read only by bindDatas.
     */
    private String mQueryText;
    private RecyclerView mRecyclerView;
    private List<MemberData> mDatas;
    private SearchAdapter mAdapter;
    private TextView mTvNoResult;
    /**
     * Gets one message per row tap: what is 3003 when the member is being selected and 3004 when
     * it is being deselected, and obj is the MemberData.
     */
    public Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_contact, container, false);
        mTvNoResult = root.findViewById(R.id.tv_no_result);
        mRecyclerView = root.findViewById(R.id.recy);
        return root;
    }

    /**
     * Must run after onCreateView, since it configures mRecyclerView. Each call builds a new
     * adapter that starts with a full copy of datas and then reapplies any stored query.
     */
    public void bindDatas(List<MemberData> datas) {
        mDatas = datas;
        mAdapter = new SearchAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        if (mQueryText != null) {
            mAdapter.getFilter().filter(mQueryText);
        }
    }

    /**
     * Before data is bound the query is only stored. After that it is filtered at once, and a null
     * or empty query leaves the current result list as it is instead of restoring the full list.
     */
    public void bindQueryText(String queryText) {
        if (mDatas == null) {
            mQueryText = queryText.toLowerCase();
        } else {
            if (!TextUtils.isEmpty(queryText)) {
                mAdapter.getFilter().filter(queryText.toLowerCase());
            }
        }
    }

    /**
     * Redraws the rows, for example after selections change elsewhere; bindDatas must have created
     * the adapter first.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索类，
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ContactViewHolder> implements Filterable {
        public List<MemberData> items = new ArrayList<MemberData>();
        private Filter mFilter;

        /**
         * Reads the outer mDatas, so it must be built after mDatas is set. Because items is a
         * separate list, filtering never alters mDatas.
         */
        public SearchAdapter() {
            items.clear();
            items.addAll(mDatas);
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.w_locqry_contactlist_item, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            final MemberData member = this.items.get(position);
            holder.headPic.setText(member.getShowName());
            holder.memberName.setText(member.name);
            // The checked state comes from ContactChooserData by mobile number, not from
            // member.isSelected, so a recycled holder is always reset to the current choice.
            if (ContactChooserData.getInstance().isSelected(member.mobile)) {
                holder.checkBox.setChecked(true);
                holder.headPic.setSelected(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.headPic.setSelected(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is toggled at once so the tap shows right away. The selection store
                    // itself is not changed here; that is left to whatever handles the message.
                    if (ContactChooserData.getInstance().isSelected(member.mobile)) {
                        holder.checkBox.setChecked(false);
                        holder.headPic.setSelected(false);
                        Message msg = new Message();
                        msg.what = 3004;
                        msg.obj = member;
                        handler.sendMessage(msg);
                    } else {
                        holder.checkBox.setChecked(true);
                        holder.headPic.setSelected(true);
                        Message msg = new Message();
                        msg.what = 3003;
                        msg.obj = member;
                        handler.sendMessage(msg);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            // The Filter is built once and reused for every later query.
            if (mFilter != null) {
                return mFilter;
            }
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    ArrayList<MemberData> values = new ArrayList<>();
                    for (MemberData member : mDatas) {
                        if (member.name.toLowerCase().contains(charSequence) //关键字
                                || member.mobile.startsWith(charSequence.toString())) {//电话号码前缀，满足一个条件即可
                            values.add(member);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = values.size();
                    filterResults.values = values;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Runs on the main thread. It replaces items in place and shows the no-result
                    // label only when zero members matched.
                    ArrayList<MemberData> results = (ArrayList<MemberData>) filterResults.values;
                    items.clear();
                    items.addAll(results);
                    if (filterResults.count == 0) {
                        mTvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        mTvNoResult.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
            return mFilter;
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView headPic;
            TextView memberName;
            CheckBox checkBox;

            public ContactViewHolder(View view) {
                super(view);
                headPic = view.findViewById(R.id.member_head);
                memberName = view.findViewById(R.id.member_name);
                checkBox = view.findViewById(R.id.checkbox);
            }
        }
    }

    /**
     * 外部清空已选
     */
    public void clearCurrSelect() {
        // Clears only the members in the current filtered items, not all of mDatas. Each
        // select(false) also removes the member from ContactChooserData and updates its department
        // counts.
        if (mAdapter.items != null) {
            for (MemberData member : mAdapter.items) {
                member.select(false);
            }
        }
    }
}
