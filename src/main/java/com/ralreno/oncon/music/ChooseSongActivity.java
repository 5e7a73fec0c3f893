/*
 * Lets the user search songs by typed text, page through the results, and pick one. The picked
 * song goes to SendMusicActivity, and an OK result from it is passed back to this screen's caller.
 * Each text change bumps searchGeneration and starts a background search for page 1. Scrolling to
 * the footer starts loadMoreSongs for the next page. Both workers post to messageHandler tagged
 * with the generation they started under, so results for outdated text are dropped. songs,
 * pageIndex, hasMorePages and loadingMore are updated from the handler and the UI listeners.
 */
package com.ralreno.oncon.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.LegacyApiClient;
import unnamed.LegacyBlogApi;
import unnamed.NetworkChecker;
import unnamed.SongItem;
import unnamed.SongListAdapter;
import unnamed.StringUtils2;

/**
 * Implements the scroll listener itself so that onScroll can record lastVisibleIndex for
 * onScrollStateChanged to test.
 */
public class ChooseSongActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private TitleView titleView;
	private EditText searchEditText;
	private ImageView deleteButton;
	private ListView listView;
	
	private Thread searchThread;
	private NetworkChecker networkChecker;
	private LegacyBlogApi songSearchClient;
	
	private LayoutInflater inflater;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	private SongListAdapter songAdapter;
	/**
	 * Next page to request, starting at 1; it advances only when a page comes back full.
	 */
	private int pageIndex = 1;
	/**
	 * A page with exactly this many items means more may follow; a shorter page is taken as the
	 * last one.
	 */
	private int pageSize = 20;
	/**
	 * One past the last visible row position, counting the footer row; set by onScroll.
	 */
	public int lastVisibleIndex;
	private boolean hasMorePages = false;
	/** Bumped on every edit of the query; results tagged with an older value are dropped. */
	private int searchGeneration = 0;
	/**
	 * Stops a second load-more request from starting while one is in flight; cleared by 1002, by
	 * 1003, and by any text change.
	 */
	private boolean loadingMore = false;
	private ArrayList<SongItem> songs = new ArrayList<SongItem>();
	private ArrayList<SongItem> moreSongs = new ArrayList<SongItem>();
	
	private LegacyApiClient.RequestCallback searchCallback = new LegacyApiClient.RequestCallback() {

	};
	
	// 1001: first page loaded, 1002: next page loaded, 1003: loading the next page failed
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.arg1 != searchGeneration) {
					break;
				}
				// The first page replaces the list, so the adapter is rebuilt rather than
				// notified, because songs now refers to a new list.
				songs = (ArrayList<SongItem>) msg.obj;
				if (songs != null && songs.size() > 0) {
					songAdapter = new SongListAdapter(ChooseSongActivity.this, songs);
					// Example with pageSize 20: a first page of 20 items moves pageIndex to 2 and
					// shows the footer, while 12 items leave no footer. The footer is added before
					// setAdapter, which older Android versions require for addFooterView.
					if (songs.size() == pageSize) {
						pageIndex++;
						addFooter(listView);
						hasMorePages = true;
					}
					if (songs.size() < pageSize) {
						hasMorePages = false;
					}
					listView.setAdapter(songAdapter);
				} else {
					// An empty result still gets a new adapter, so rows from the previous text are
					// replaced.
					songAdapter = new SongListAdapter(ChooseSongActivity.this, songs);
					listView.setAdapter(songAdapter);
				}
				break;
			case 1002:
				if (msg.arg1 != searchGeneration) {
					break;
				}
				loadingMore = false;
				// The footer is detached first and re-added only if this page is full, so at most
				// one footer is shown.
				removeFooter(listView);
				moreSongs = (ArrayList<SongItem>) msg.obj;
				if (moreSongs != null && moreSongs.size() > 0) {
					for (int i = 0; i < moreSongs.size(); i++) {
						songs.add(moreSongs.get(i));
					}
					songAdapter.notifyDataSetChanged();
					if (moreSongs.size() == pageSize) {
						pageIndex++;
						addFooter(listView);
						hasMorePages = true;
					}
					if (moreSongs.size() < pageSize) {
						hasMorePages = false;
					}
				}
				break;
			case 1003:
				if (msg.arg1 != searchGeneration) {
					break;
				}
				// Clearing loadingMore on failure lets a later scroll start another request.
				loadingMore = false;
				removeFooter(listView);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Services come before the listeners because the text watcher's searches use
		// songSearchClient and networkChecker, and the layout must be set before initViews can
		// find its views.
		initServices();
		initLayout();
		initViews();
		initExtras();
		initListeners();
	}
	
	private void initServices()
	{
		songSearchClient = new LegacyBlogApi(this, searchCallback);
		networkChecker = new NetworkChecker(this);
	}
	
	private void initLayout() {
		setContentView(R.layout.activity_music_choose);
	}
	
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.music_choose_title);
		searchEditText = (EditText) findViewById(R.id.music_choose_et);
		deleteButton = (ImageView) findViewById(R.id.music_choose_delete);
		listView = (ListView) findViewById(R.id.music_choose_lv);
	}
	
	private void initExtras() {

	}
	
	private void initListeners() {
		titleView.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Bumping the generation first invalidates any worker started for earlier text,
				// including a pending load-more.
				searchGeneration++;
				loadingMore = false;
				// Text that is only whitespace counts as empty and clears the results instead of
				// searching.
				if (!StringUtils2.isEmpty(StringUtils2.trim(s.toString()))) {
					// The old footer is removed before the new search, so a full first page does
					// not end up with two footers.
					removeFooter(listView);
					pageIndex = 1;
					searchSongs(pageIndex + "", pageSize + "");
				} else {
					if (songs != null && songs.size() > 0 && songAdapter != null) {
						songs.clear();
						removeFooter(listView);
						songAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				if (songs != null && songs.size() > 0 && songAdapter != null) {
					songs.clear();
					removeFooter(listView);
					songAdapter.notifyDataSetChanged();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the "loading" footer row has no song behind it
				if (position >= songs.size()) {
					return;
				}
				Intent intent = new Intent(ChooseSongActivity.this, SendMusicActivity.class);
				Bundle bundle = new Bundle();
				SongItem song = songs.get(position);
				// A song without an id cannot be sent, so an error toast is shown instead.
				if (!StringUtils2.isEmpty(song.getSongId())) {
					bundle.putString("songId", song.getSongId());
					bundle.putString("songName", song.getSongName());
					bundle.putString("singer", song.getSinger());
					intent.putExtras(bundle);
					// Request code 9901 is the one matched in onActivityResult.
					startActivityForResult(intent, 9901);
				} else {
					toastToMessage("对不起，获取歌曲信息失败");
				}
			}
			
		});
		
		listView.setOnScrollListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from SendMusicActivity closes this screen, forwarding its data; any
		// other result leaves the user on the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == 9901) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	private void searchSongs(final String pageIndex, final String pageSize) {
		// cancel a search that is still running
		if (searchThread != null && searchThread.isAlive()) {
			searchThread.interrupt();
			songSearchClient.cancel();
		}
		// The generation is captured on the main thread before the worker starts, so the message
		// carries the generation of the text that launched it.
		final int generation = searchGeneration;
		searchThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ApiResult result = new ApiResult();
				if (networkChecker.isNetworkAvailable()) {
					String str = searchEditText.getText().toString();
					result = songSearchClient.search("song", pageIndex, pageSize, str);
					// Status "0" is taken as success; any other status, or no network, posts
					// nothing, and the list keeps its current rows.
					if ("0".equals(result.getStatus())) {
						Message message = new Message();
						message.what = 1001;
						message.arg1 = generation;
						message.obj = result.getValue();
						messageHandler.sendMessage(message);
					}
				}
			}
		});
		searchThread.start();
	}
	
	public void loadMoreSongs(final String pageIndex, final String pageSize) {
		// Same capture as in searchSongs, so a page fetched for old text is ignored by the
		// handler.
		final int generation = searchGeneration;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ApiResult result = new ApiResult();
				if (networkChecker.isNetworkAvailable()) {
					String str = searchEditText.getText().toString();
					result = songSearchClient.search("song", pageIndex, pageSize, str);
					if ("0".equals(result.getStatus())) {
						Message message = new Message();
						message.what = 1002;
						message.arg1 = generation;
						message.obj = result.getValue();
						messageHandler.sendMessage(message);
					} else {
						// Failure posts 1003 so that the handler clears loadingMore; without it,
						// loadingMore would stay true and no further page could be requested.
						messageHandler.obtainMessage(1003, generation, 0).sendToTarget();
					}
				} else {
					messageHandler.obtainMessage(1003, generation, 0).sendToTarget();
				}
			}
		}).start();
	}
	
	public void addFooter(ListView listView) {
		// A fresh footer is inflated on each call and kept in footerView, which is the only footer
		// removeFooter detaches.
		inflater = LayoutInflater.from(MyApplication.getInstance());
		footerView = inflater.inflate(R.layout.loading_music, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.loading_pb);
		footerProgress.setVisibility(View.VISIBLE);
		footerText = (TextView) footerView.findViewById(R.id.loading_tv);
		footerText.setVisibility(View.VISIBLE);
		footerText.setText("正在加载……");
		listView.addFooterView(footerView);
	}
	
	public void removeFooter(ListView listView) {
		listView.removeFooterView(footerView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrolled to the footer: load the next page
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == songs.size() + 1) {
			if (hasMorePages && !loadingMore) {
				loadingMore = true;
				loadMoreSongs(pageIndex + "", pageSize + "");
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (songs != null && songs.size() > 0) {
			songs.clear();
		}
		if (moreSongs != null && moreSongs.size() > 0) {
			moreSongs.clear();
		}
	}
	
}
