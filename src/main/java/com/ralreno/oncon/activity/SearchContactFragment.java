package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AtMessageData;
import unnamed.ContactItem;

/**
 * The search results over a group's members for an @-mention: the members whose name or pinyin
 * holds the search word; a tap returns the member as the member list does (result 10001, "atData").
 */
public class SearchContactFragment extends Fragment {
    private List<ContactItem> contacts = new ArrayList<ContactItem>();
    private final List<ContactItem> found = new ArrayList<ContactItem>();
    private String word = "";
    private TextView noResultView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ContactItem item = found.get(position);
                        AtMessageData atData = new AtMessageData();
                        atData.memberId = item.getId();
                        atData.text = "@" + item.getName() + " ";
                        getActivity().setResult(10001, new Intent().putExtra("atData", atData));
                        getActivity().finish();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(found.get(position).getName());
            }

            @Override
            public int getItemCount() {
                return found.size();
            }
        };
        recyclerView.setAdapter(adapter);
        return view;
    }

    /** The group's members, once loaded. */
    public void setContacts(List<ContactItem> contacts) {
        this.contacts = new ArrayList<ContactItem>(contacts);
        search(word);
    }

    public void search(String word) {
        this.word = word.trim().toLowerCase();
        found.clear();
        if (this.word.length() > 0) {
            for (ContactItem item : contacts) {
                if (item.getSearchKey().contains(this.word) || item.getName().toLowerCase().contains(this.word)) {
                    found.add(item);
                }
            }
        }
        if (adapter != null) {
            noResultView.setVisibility(found.isEmpty() && this.word.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            adapter.notifyDataSetChanged();
        }
    }
}
