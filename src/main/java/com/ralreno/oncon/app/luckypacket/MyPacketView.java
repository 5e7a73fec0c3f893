package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.CouponListResult;
import unnamed.LuckyPacketAdapter;
import unnamed.LuckyPacketHelper;
import unnamed.LuckyPacketInfo;

/**
 * A page of MyPacketActivity: my received (TYPE_RECEIVED) or sent packets, page by page. Pulling
 * down reloads page 1; reaching the end loads the next page while there are more.
 */
public abstract class MyPacketView extends FrameLayout {
    /** The query_type of received packets; any other value lists the sent ones. */
    public static final String TYPE_RECEIVED = "2";
    public static final String TYPE_SENT = "1";

    public PullToRefreshListView listView;
    public LuckyPacketAdapter adapter;
    private final TextView summaryView;
    private final ArrayList<LuckyPacketInfo> packets = new ArrayList<>();
    private final LuckyPacketHelper helper;
    private final String type;
    private int page = 1;
    private int pendingPage = 1;
    private int total;
    private boolean loading;

    protected MyPacketView(Context context, String type) {
        super(context);
        this.type = type;
        helper = new LuckyPacketHelper(context);
        LayoutInflater.from(context).inflate(R.layout.app_luckypacket_my_list, this);
        summaryView = (TextView) findViewById(R.id.summary);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new LuckyPacketAdapter(context, packets, type);
        listView.getRefreshableView().setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }
        });
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int count) {
                if (!loading && count > 0 && first + visible >= count && packets.size() < total) {
                    load(page + 1);
                }
            }
        });
    }

    private void load(int pageNum) {
        loading = true;
        pendingPage = pageNum;
        helper.loadPacketStatus(type, String.valueOf(pageNum));
    }

    /** Shows a loaded page (result null: the load failed, the list stays). */
    public void showPackets(String type, CouponListResult result) {
        loading = false;
        listView.onRefreshComplete();
        if (result == null) return;
        page = pendingPage;
        if (page == 1) packets.clear();
        packets.addAll(result.coupons);
        try {
            total = Integer.parseInt(result.total);
        } catch (Exception e) {
            total = packets.size();
        }
        summaryView.setText(getContext().getString(R.string.luckypacket_my_summary, result.total, result.totalAmount));
        adapter.notifyDataSetChanged();
    }
}
