/*
 * Shows a searchable, checkable list of group members. showMembers must run after onCreateView; it
 * installs a MemberAdapter over the list and replays any query that filterMembers saved before the
 * data arrived. Queries are lowercased and run through the adapter's Filter, which keeps members
 * whose search key starts with the query or whose name contains it. Tapping a row toggles that
 * member in selectedMembers, keyed by id, except for the current account's own row. The selection
 * survives refiltering because it is kept apart from the filtered list.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.os.Bundle;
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
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ContactItem;

public class SearchGroupMemberListFragment extends Fragment {

    private Context context;
    private TextView noResultView;
    private RecyclerView recyclerView;
    /**
     * Holds a lowercased query saved before members were loaded. showMembers replays it, and it is
     * not cleared afterwards.
     */
    private String pendingQuery;

    private List<ContactItem> members;
    /**
     * Holds the selection keyed by member id. It is kept outside the adapter so that filtering
     * does not drop checked members.
     */
    HashMap<String, ContactItem> selectedMembers = new HashMap<>();
    private MemberAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Uses recyclerView, so the view must already be created. Each call builds a fresh adapter
     * over the full list.
     */
    public void showMembers(List<ContactItem> members) {
        this.members = members;
        adapter = new MemberAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        if (pendingQuery != null) {
            adapter.getFilter().filter(pendingQuery);
        }
    }

    public void filterMembers(String query) {
        // Before the members arrive only the latest query is kept, and an empty one is stored too.
        if (members == null) {//成员尚未加载，先保存查询条件
            pendingQuery = query.toLowerCase();
            return;
        }
        // Once loaded, an empty query is ignored, so the list keeps its last filtered result.
        if (!TextUtils.isEmpty(query)) {
            adapter.getFilter().filter(query.toLowerCase());
        }
    }

    class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> implements Filterable {

        private List<ContactItem> filteredMembers = new ArrayList<>();

        /**
         * Starts unfiltered with every member, so members must be set before this adapter is
         * built.
         */
        public MemberAdapter() {
            filteredMembers.clear();
            filteredMembers.addAll(members);
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public MemberViewHolder createItemView(ViewGroup parent, int viewType) {
            final MemberViewHolder holder = new MemberViewHolder(
                    LayoutInflater.from(getActivity()).inflate(R.layout.app_luckypacket_member_list_item, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the list is being rebuilt. Otherwise
                    // it indexes filteredMembers, since that is the list on screen.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ContactItem item = filteredMembers.get(position);
                    String userId = item.getId();
                    // The current account's mobile is compared with the item id, so the user's own
                    // row can never be selected.
                    if (AccountManager.getInstance().getMobile().equals(userId)) {//不能选择自己
                        return;
                    } else {
                        if (selectedMembers.containsKey(userId)) {
                            selectedMembers.remove(userId);
                        } else {
                            selectedMembers.put(userId, item);
                        }
                        // Refreshes the whole list so that every checkbox is redrawn from
                        // selectedMembers.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        @Override
        public int getItemCount() {
            return filteredMembers.size();
        }

        public void bindItemView(MemberViewHolder holder, int position) {
            ContactItem item = filteredMembers.get(position);
            holder.nameView.setText(item.getName());
            holder.headView.setMobile(item.getId());

            // INVISIBLE hides the checkbox on the user's own row but keeps the row's spacing.
            if (AccountManager.getInstance().getMobile().equals(item.getId())) {//自己不可选
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            // Holders are recycled, so the checkbox is set explicitly in both directions.
            if (selectedMembers.containsKey(item.getId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        @Override
        public Filter getFilter() {
            // Android runs performFiltering on a worker thread and publishResults on the main
            // thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<ContactItem> filtered = new ArrayList<>();
                    for (ContactItem item : members) {
                        // The query arrives lowercased, so the name match is case-sensitive
                        // against it. For example, "li" matches a name containing "li" but not one
                        // containing only "Li".
                        if (item.getSearchKey().startsWith(constraint.toString())
                                || item.getName().contains(constraint)) {
                            filtered.add(item);
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    ArrayList<ContactItem> filtered = (ArrayList<ContactItem>) results.values;
                    filteredMembers.clear();
                    filteredMembers.addAll(filtered);
                    // The no-result view appears only when nothing matched.
                    if (results.count == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.INVISIBLE);
                    }
                    MemberAdapter.this.notifyDataSetChanged();
                }
            };
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private HeadImageView headView;
            private CheckBox checkBox;

            public MemberViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.member_name);
                headView = (HeadImageView) itemView.findViewById(R.id.member_head);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
