/*
 * Backs a list of apps in which each row shows an icon, name, description, rating, a status button
 * and a download bar. A click on the button does one of four things, chosen from the app's status
 * and the button's current label: it pauses a running download, asks the server to record the app
 * for the user, starts a download, or opens the app. Server callbacks and the download thread post
 * numbered messages to ActionHandler. On the main thread, the handler shows toasts, updates
 * buttons and the host activity, and keeps download sizes in each AppInfo. When a file is
 * complete, it installs the file or loads it as a plugin. progressBars ties recycled row bars to
 * the app each row shows, so progress reaches the right row.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ryg.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreAppAdapter extends BaseAdapter {
	/**
	 * Holds the last apk url handed to startDownload; being static, it is shared by all adapters.
	 */
	private static String apkUrl;
	private ArrayList<AppInfo> items;
	private Context context;
	/**
	 * Static like fileCache, and reassigned by every constructor, so all adapters use the
	 * instances made by the latest one.
	 */
	private static MoreAppManager appInstaller;
    private ActionHandler handler = new ActionHandler(this);
    private AppStatsReporter statsReporter;
    private AppDownloader downloader;
    /**
     * Set by the download thread and read by message 8 to find the finished file.
     */
    private static File downloadDir;
    private static AppFileCache fileCache;
    private String picDir;
    private ContactDao paramsStore;
    private String userId;
    private String deviceId;
    private String channelId;
    private String accountId;

    /**
     * Order matters here: paramsStore must exist before loadParams, which reads it to fill the
     * account and channel ids used in request params.
     */
    public MoreAppAdapter(Context context, ArrayList<AppInfo> items) {
		this.context = context;
		this.items = items;
		
        appInstaller = new MoreAppManager(this.context);
        statsReporter = new AppStatsReporter(AccountManager.getInstance().getUserId());
        downloader = new AppDownloader(context);
        fileCache = new AppFileCache(context);
        
        // Icons go under the external storage root when the card is mounted, and otherwise under
        // the app's files dir, in both cases in package/pic/app/.
        if (DeviceInfo.isSdCardMounted())
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + this.context.getPackageName() + File.separator + "pic" + File.separator + "app" + File.separator;
        else
            picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
                    + this.context.getPackageName() + File.separator + "pic" + File.separator + "app" + File.separator;
        
        paramsStore = new ContactDao(AccountManager.getInstance().getUserId());
        loadParams();
    }
	
	@Override
	public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
        // A position past the end gives null rather than throwing.
        return items == null || position >= items.size() ? null : items.get(position);
    }

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    Map<ProgressBar, AppInfo> progressBars = new HashMap<ProgressBar, AppInfo>(); // each row's bar and the app that its row shows now

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moreapp_item, null);
            holder = new ItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.moreapp_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.moreapp_name);
            holder.descText = (TextView) convertView.findViewById(R.id.moreapp_desc);
            holder.statusButton = (Button) convertView.findViewById(R.id.moreapp_status_btn);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloadPB);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.moreapp_rating);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
		convertView.setTag(R.id.tag_position, position);
		
		final AppInfo appInfo = items.get(position);
        loadIcon(appInfo, holder.icon);
        holder.nameText.setText(appInfo.name);
        holder.descText.setText(appInfo.description);
        // The rating text is parsed as a float only when it is not empty; an empty value leaves
        // the bar as it was.
        if (!TextUtils.isEmpty(appInfo.rating))
            holder.ratingBar.setRating(Float.parseFloat(appInfo.rating));
        
		appInstaller.updateButtonInitial(appInfo, holder.statusButton);
		
		// A recycled row brings back the same bar as key, so put replaces the old app, leaving one
		// entry per bar that names only the row's current app.
		progressBars.put(holder.progressBar, appInfo);
		showProgress(appInfo);
		
		// The button carries its row position; the click listener and messages 1 and 3 read it
		// back to find the app.
		holder.statusButton.setTag(R.id.tag_position, position);
		
        holder.statusButton.setOnClickListener(buttonClickListener);
		// Status 1 or 2 forces the button enabled after updateButtonInitial; for any other status
		// the setting from updateButtonInitial stands.
		if("0".equals(appInfo.status)) {

		}else if("1".equals(appInfo.status) || "2".equals(appInfo.status)) {
			holder.statusButton.setEnabled(true);
		}
		
        return convertView;
    }
	
	private void loadIcon(AppInfo appInfo, ImageView imageView) {
        String url = appInfo.iconUrl;
        String[] iconUrls = url.split("/");
        String iconName = iconUrls[iconUrls.length - 1]; // 保存的图片名
        // The local icon file is picDir plus appId, an underscore and the last url segment; for
        // appId 7 and a url ending in "/icon.png" it is picDir + "7_icon.png".
        iconName = (appInfo.appId + "_") + iconName;
        String iconPath = picDir + iconName; // 图片路径

        url = appInfo.iconUrl;

        // Passes both the remote url and the local path, with app_default as the placeholder
        // drawable.
        ImageLoader.load(context, url, iconPath, R.drawable.app_default, imageView);
    }
	
    /** Shows the app's download under way, kept in its sizes, on the bars of the rows that show the app now. */
    private void showProgress(AppInfo appInfo) {
        for (Map.Entry<ProgressBar, AppInfo> row : progressBars.entrySet()) {
            // The match is by reference, so only rows bound to this very AppInfo object are
            // updated. For example, 300 of 1000 shows the bar at 300/1000; once both sizes are 0
            // the bar is gone, because 0 < 0 is false.
            if (row.getValue() == appInfo) {
                row.getKey().setVisibility(appInfo.downloadedSize < appInfo.totalSize ? View.VISIBLE : View.GONE);
                row.getKey().setMax(appInfo.totalSize);
                row.getKey().setProgress(appInfo.downloadedSize);
            }
        }
    }
	
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that ClickGuard reports as too fast are dropped.
            if (!ClickGuard.isFastClick()) {
                // The label carries the state: a pause label means a download is running, so the
                // click stops the downloader and offers download again.
                if (context.getResources().getString(R.string.moreapp_pause).equals(((Button) view).getText())) {
                    downloader.setRunning(false);
                    ((Button) view).setText(R.string.download);
                } else {
                    int pos = (Integer) view.getTag(R.id.tag_position);
                    // The bar is looked up in the button's parent, so the layout must keep both in
                    // the same view group.
                    ProgressBar bar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.downloadPB);
            
                    final AppInfo appInfo = items.get(pos);
                    AppRequestParams reqParam = new AppRequestParams();
                    reqParam.accountId = accountId;
                    reqParam.sessionToken = AccountManager.getInstance().getSessionToken();
                    reqParam.userId = userId;
                    reqParam.deviceId = deviceId;
                    reqParam.channelId = channelId;
            
                    // Status 0 only asks the server to record the app; what follows is left to
                    // message 1 or 2.
                    if ("0".equals(appInfo.status)) {

                        requestBuy(appInfo, view, "0");

                    } else if ("1".equals(appInfo.status)) {
                        // Only a download or upgrade label starts a download; any other label
                        // opens the app with the stored ids and the current session token.
                        if (context.getResources().getString(R.string.download).equals(((Button) view).getText())
                                || context.getResources().getString(R.string.upgrade).equals(((Button) view).getText())) {
                            startDownload(appInfo);
                            bar.setVisibility(View.VISIBLE);
                            ((Button) view).setText(R.string.moreapp_pause);
                        } else {
                            appInstaller.open(appInfo, reqParam);
                        }
                    } else if ("2".equals(appInfo.status)) {

                        // Status 2 reports operation "1" and, for a native app not yet installed,
                        // acts at once without waiting for the server's answer.
                        requestBuy(appInfo, view, "1");

                        if ("native".equals(appInfo.type) && !appInfo.installed) {
                            if (context.getResources().getString(R.string.download).equals(((Button) view).getText())
                                    || context.getResources().getString(R.string.upgrade).equals(((Button) view).getText())) {
                                startDownload(appInfo);
                                bar.setVisibility(View.VISIBLE);
                                ((Button) view).setText(R.string.moreapp_pause);
                            } else {
                                appInstaller.open(appInfo, reqParam);
                            }
                        }
                    }
                }
            }
        }
    };
    
    /**
     * type selects both the operation sent to the server and the reply messages: "0" leads to
     * message 1 on success or 2 on failure, and "1" leads to 3 or 4.
     */
    private void requestBuy(final AppInfo appInfo, final View view, final String type) {
        DialogRequestHandler handler = new DialogRequestHandler(context, new DialogRequestHandler.ResultCallback2() {
            @Override
            public void onResult(ApiResult result) {
                if ("0".equals(result.getStatus())) {
                    // A non-empty value in the reply becomes the app's new status, which later
                    // clicks read.
                    if (!StringUtils2.isEmpty((String) result.getValue()))
                        appInfo.status = (String) result.getValue();
                    if ("0".equals(type))
                        MoreAppAdapter.this.handler.obtainMessage(1, view).sendToTarget();
                    else if ("1".equals(type))
                        MoreAppAdapter.this.handler.obtainMessage(3, view).sendToTarget();
                } else {
                    if ("0".equals(type))
                        MoreAppAdapter.this.handler.obtainMessage(2, view).sendToTarget();
                    else if ("1".equals(type))
                        MoreAppAdapter.this.handler.obtainMessage(4).sendToTarget();
                }
            }
        });
        handler.setDismissOnFinish(false);
        handler.reportAppOperate(AccountManager.getInstance().getUserId(), MyApplication.getInstance().preferences.getDeviceId(),
                AccountManager.getInstance().getSessionToken(), appInfo.appId, appInfo.type, type);
    }
    
    /**
     * On success the download count string goes up by one, for example "41" to "42", and message 9
     * redraws the list with it.
     */
    private void reportDownload(final AppInfo appInfo) {
        DialogRequestHandler handler = new DialogRequestHandler(context, new DialogRequestHandler.ResultCallback2() {
            @Override
            public void onResult(ApiResult result) {
                if ("0".equals(result.getStatus())) {
                    appInfo.downloadCount = String.valueOf(Integer.parseInt(appInfo.downloadCount) + 1);
                    MoreAppAdapter.this.handler.sendEmptyMessage(9);
                }
            }
        });
        handler.setDismissOnFinish(false);
        handler.reportAppDownload(AccountManager.getInstance().getUserId(), MyApplication.getInstance().preferences.getDeviceId(),
                AccountManager.getInstance().getSessionToken(), appInfo.appId, appInfo.type, "1");
    }
    
    private void startDownload(final AppInfo appInfo) {

        // Returns silently unless the apk url is non-empty and ends with ".apk", so no thread
        // starts for any other url.
        if (!StringUtils2.isEmpty(appInfo.apkUrl)) {
            apkUrl = appInfo.apkUrl;
            if (!apkUrl.endsWith(".apk"))
                return;
        } else {
            return;
        }

        // The download runs off the main thread, and each listener callback becomes a message, so
        // views are touched only by ActionHandler.
        new Thread() {
            @Override
            public void run() {
                String sdCardState = Environment.getExternalStorageState();
                // The download goes ahead only when external storage is mounted, though its files
                // land in downloadApp under the app's files dir; otherwise message 5 shows a
                // toast.
                if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    downloadDir = new File(context.getFilesDir() + "/downloadApp");
                    try {
                        downloader.download(appInfo.apkUrl, downloadDir, new DownloadListener2() {
                            @Override
                            public void onStart(int total) {
                                final int targetLength = total;

                                Message msg = new Message();
                                // Message 7 carries the total size in arg1 and the app in obj.
                                msg.what = 7;
                                msg.arg1 = targetLength;
                                msg.obj = appInfo;
                                handler.sendMessage(msg);

                            }

                            @Override
                            public void onProgress(int progress, int operator) {
                                final int progValue = Integer.valueOf(progress);
	
                                Message msg = new Message();
                                msg.what = 8;
                                msg.arg1 = operator;
                                msg.arg2 = progValue;
                                // A fresh holder wraps the app for each update.
                                DownloadProgressHolder holder = new DownloadProgressHolder();
                                holder.appInfo = appInfo;
	
                                msg.obj = holder;
                                handler.sendMessage(msg);

                            }
                        });
                    } catch (Exception e) {
                        // Any exception from the download ends in message 6 and a failure toast.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }

            }
        }.start();
        // Marks the downloader running right after the thread is started; a click on the pause
        // label clears it again.
        downloader.setRunning(true);
    }
    
    /**
     * Null user and device ids become empty strings. The account and channel ids change only when
     * the store has a record for the user id and session token; without one, they keep their
     * earlier values.
     */
    public void loadParams() {
    	userId = StringUtils2.nullToEmpty(AccountManager.getInstance().getUserId());
    	deviceId = StringUtils2.nullToEmpty(MyApplication.getInstance().preferences.getDeviceId());
    	AppRequestParams param = paramsStore.findMemberByEnterCodeAndMobile(userId, AccountManager.getInstance().getSessionToken());
    	if(param != null) {
    		accountId = StringUtils2.nullToEmpty(param.accountId);
    		channelId = StringUtils2.nullToEmpty(param.channelId);
    	}
    }
	
	/**
	 * Bound to the looper of the thread that builds the adapter, and reaches the adapter through a
	 * weak reference.
	 */
	class ActionHandler extends Handler {
		WeakReference<MoreAppAdapter> outerRef;
		
		ActionHandler(MoreAppAdapter outer){
			outerRef = new WeakReference<MoreAppAdapter>(outer);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MoreAppAdapter outer = outerRef.get();
			switch (msg.what) {
                // Handles a successful record after status 0: it syncs, shows a toast, refreshes
                // the clicked row's button, passes status "0" to the host activity and reports the
                // app to statsReporter. The cast requires the adapter's context to be a
                // MoreAppByClassActivity.
                case 1: {
                    AppSyncHelper.sync();
                    Toast.makeText(context, R.string.moreapp_buy_seccuss, Toast.LENGTH_LONG).show();
                    Button button = (Button) msg.obj;
                    final int position = (Integer) button.getTag(R.id.tag_position);
		    
                    final AppInfo appInfo = outer.items.get(position);
                    appInstaller.updateButton(appInfo, button);
                    
                    ((MoreAppByClassActivity)outer.context).updateAppStatus(appInfo, "0");
                    
                    outer.statsReporter.report(appInfo);
                    break;
                }
                case 2: {
                    Toast.makeText(context, R.string.moreapp_buy_fail_rebuy, Toast.LENGTH_LONG).show();
                    break;
                }
                // Does the same for operation "1" without a toast, passes "2" to the activity and,
                // for web apps, also reports a download.
                case 3: {
                    AppSyncHelper.sync();
                    Button button = (Button) msg.obj;
                    final int position = (Integer) button.getTag(R.id.tag_position);
                    
                    final AppInfo appInfo = outer.items.get(position);
                    appInstaller.updateButton(appInfo, button);
                    ((MoreAppByClassActivity)outer.context).updateAppStatus(appInfo, "2");
                    
                    outer.statsReporter.report(appInfo);
                    
                    if ("web".equals(appInfo.type))
                        reportDownload(appInfo);
                    break;
                }
                case 4: {
                    Toast.makeText(context, R.string.moreapp_install_fail_reinstall, Toast.LENGTH_LONG).show();
                    break;
                }
                case 5: {
                    Toast.makeText(context, R.string.moreapp_sdcard_not_exist, Toast.LENGTH_LONG).show();
                    break;
                }
                case 6: {
                    Toast.makeText(context, R.string.moreapp_download_fail, Toast.LENGTH_LONG).show();
                    break;
                }
                case 7: {
                    int targetLength = Integer.valueOf(msg.arg1);
                    AppInfo appInfo = (AppInfo) msg.obj;
                    // a download started again after a pause counts from nothing
                    appInfo.totalSize = targetLength;
                    appInfo.downloadedSize = 0;
                    outer.showProgress(appInfo);
                    break;
                }
                case 8: {
                    int operator = msg.arg1;
                    int progValue = Integer.valueOf(msg.arg2);
		    
                    DownloadProgressHolder holder = (DownloadProgressHolder) msg.obj;
                    AppInfo appInfo = holder.appInfo;
		    
                    // operator 0 adds to the downloaded size, 1 sets it directly; the row that shows the app shows it
                    if (operator == 0) {
                        appInfo.downloadedSize += progValue;
                    } else if (operator == 1) {
                        appInfo.downloadedSize = progValue;
                    }
                    outer.showProgress(appInfo);
		    
                    // For example, with a total of 1000 and 700 downloaded, an increment of 300
                    // gives 1000, which counts as complete.
                    if (appInfo.downloadedSize == appInfo.totalSize) {
                        reportDownload(appInfo);
                    }
		    
                    synchronized (this) {
                        if (appInfo.downloadedSize == appInfo.totalSize) {
                            // Completion resets both sizes to 0, which hides the bar, and drops
                            // the url from fileCache before the file is handled.
                            appInfo.totalSize = 0;
                            appInfo.downloadedSize = 0;
                            fileCache.remove(appInfo.apkUrl);
                            outer.showProgress(appInfo);
                            // The file is looked up in downloadDir by the name after the url's
                            // last slash.
                            File file = new File(downloadDir, getFileName(appInfo.apkUrl));
                            // Native apps go to the installer, while plugins are loaded, announced
                            // by broadcast and opened; other types get neither.
                            if ("native".equals(appInfo.type)) {
                                appInstaller.installApk(file);
                            } else if ("plugin".equals(appInfo.type)) {
                                DLPluginManager.getInstance(context).loadApk(file.getAbsolutePath());
                                try {
                                    Intent it = new Intent("ONCON_MYAPP_CHANGEED");
                                    // The broadcast is sent through a PendingIntent; if that
                                    // throws, a direct sendBroadcast of the same action is used
                                    // instead.
                                    PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, it, 0);
                                    pi.send();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyApplication.getInstance().sendBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                                }

                                {
                                    // Builds the same request params as a click does, from the ids
                                    // that loadParams stored.
                                    AppRequestParams reqParam = new AppRequestParams();
                                    reqParam.accountId = accountId;
                                    reqParam.sessionToken = AccountManager.getInstance().getSessionToken();
                                    reqParam.userId = userId;
                                    reqParam.deviceId = deviceId;
                                    reqParam.channelId = channelId;
                                    appInstaller.open(appInfo, reqParam);
                                }
                            }
                            // Returning here skips super.handleMessage for a finished download.
                            return;
                        }
                    }
                    break;
                }
                case 9: {
                    // Redraws all rows so the new download count shows.
                    outer.notifyDataSetChanged();
                    break;
                }

            }
	        super.handleMessage(msg);
		}

	}
    
    /**
     * Caches a row's views on its tag, so a recycled row skips findViewById.
     */
    static class ItemViewHolder {
        ImageView icon;
        TextView nameText;
        TextView descText;
        Button statusButton;
        ProgressBar progressBar;
        RatingBar ratingBar;
    }
    
    
    /**
     * Returns everything after the last slash: "dir/sub/app.apk" gives "app.apk", and a path with
     * no slash comes back whole, since -1 + 1 is 0.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }
}
