package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;

/**
 * A list page in a scroll view: pulled down it asks its listener to refresh (and shows the
 * loading line until onRefreshComplete); its footer, while there may be more data, asks for the
 * next page when tapped.
 */
public class ElasticScrollView extends PullToRefreshBase<ScrollView> {

	public interface RefreshListener {
		void onRefresh(View v);

		void onLoadMore(View v);
	}

	/** setState value while a refresh or first load runs. */
	public static final int STATE_REFRESHING = 4;

	public ListView listView;
	private TextView stateView;
	private TextView footerView;
	private RefreshListener refreshListener;

	public ElasticScrollView(Context context) {
		this(context, null);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				setState(STATE_REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh(ElasticScrollView.this);
				}
			}
		});
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scroll = new ScrollView(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		stateView = new TextView(context);
		stateView.setText(R.string.loading);
		stateView.setVisibility(GONE);
		content.addView(stateView);
		listView = new ListView(context);
		content.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerView = new TextView(context);
		footerView.setText(R.string.load_more);
		footerView.setPadding(0, 24, 0, 24);
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (refreshListener != null) {
					refreshListener.onLoadMore(ElasticScrollView.this);
				}
			}
		});
		content.addView(footerView);
		scroll.addView(content);
		return scroll;
	}

	public void setonRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setState(int state) {
		stateView.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		stateView.setVisibility(GONE);
	}

	/** Hides the load-more footer when the list has all its data. */
	public void setNoMoreData(boolean noMore) {
		footerView.setVisibility(noMore ? GONE : VISIBLE);
	}
}
