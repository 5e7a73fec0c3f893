/*
 * Backs a sectioned grid of apps. Each entry in items is either an AppInfo, drawn with its icon,
 * notification count and upgrade badge, or a String, drawn as an add button. Each AppInfo sits
 * under the section in sections whose id equals its groupId. A tap sends the app to
 * MoreAppManager.openApp, whose download callbacks drive the cell's progress view and, on
 * completion, install and open the app. A long press confirms, sends a delete request and reports
 * the outcome through MessageHandler to changeListener. loadUserInfo must run before the listeners
 * are used, or the user id, token and channel fields stay null.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ImageViewWithNum;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * getGroupIndex and getSectionView are the AdapterCallback overrides; both map a cell position to
 * its section by matching the item's groupId against section ids.
 */
public class AppCenterAdapter<T> extends BaseAdapter implements AdapterCallback {
    /**
     * Gets true after a delete succeeds and false when the server answers with status "1"; it is
     * called on the thread that owns handler.
     */
    public interface ChangeListener {
        public void onChanged(boolean ischange);
    }

    /**
     * Caches a section header's title view so that a recycled header needs no second lookup.
     */
    public class TextHolder {
        public TextView titleText;

        protected TextHolder() {
        }
    }

    private List<T> items;
    private List<T> sections;
    /**
     * Notification counts keyed by appId; an app with no entry shows "0".
     */
    private HashMap<String, AppInfoEntry> notiCounts;
    private Context context;
    private LayoutInflater inflater;
    private MoreAppManager downloadManager;
    /**
     * Bound to the user id current at construction; loadUserInfo reads the channel values from it.
     */
    private ContactDao configStore;
    /**
     * userId and userToken are set by loadUserInfo and stay null until it runs.
     */
    private String userId;
    private String userToken;
    private String channelType;

    /**
     * Taken from the stored record in loadUserInfo and copied into every open request.
     */
    private String channelId;
    public ChangeListener changeListener;
    protected static final String TAG = AppConstants.APP_CENTER_TAG;

    /**
     * Cache directory for icons; it ends with a separator so a file name can be appended directly.
     */
    private String picDir;
    /**
     * Installed packages that needsUpgrade checks to decide whether the upgrade badge is shown.
     */
    private List<PackageInfo> packages;

    public AppCenterAdapter(Context context, List<T> items, List<T> sections,
                            HashMap<String, AppInfoEntry> notiCounts, List<PackageInfo> packages) {
        init(context, items, sections, notiCounts, packages);
    }

    private void init(Context context, List<T> items, List<T> sections,
                      HashMap<String, AppInfoEntry> notiCounts, List<PackageInfo> packages) {
        this.context = context;
        this.items = items;
        this.sections = sections;
        this.inflater = LayoutInflater.from(this.context);
        this.notiCounts = notiCounts;

        downloadManager = new MoreAppManager(this.context);
        configStore = new ContactDao(AccountManager.getInstance().getUserId());

        // With an SD card mounted, icons go under the package name on external storage; otherwise
        // the same relative path pic/app/ is used inside the app's private files directory.
        if (DeviceInfo.isSdCardMounted()) {
            picDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + this.context.getPackageName()
                    + File.separator
                    + "pic" + File.separator + "app" + File.separator;
        } else {
            picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + this.context.getPackageName()
                    + File.separator
                    + "pic" + File.separator + "app" + File.separator;
        }

        this.packages = packages;
    }

    /**
     * Returning false makes the list ask isEnabled for each position instead of treating every
     * cell as enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Scans sections in order for the first id equal to the item's groupId. When nothing matches
     * it returns 0, so an unmatched item counts as part of the first section. The item must be an
     * AppInfo; a String add entry fails the cast.
     */
    @Override
    public long getGroupIndex(int position) {
        T item = getItem(position);
        AppInfo info = (AppInfo) item;
        long index = 0L;
        T groupItem = null;
        for (int i = 0; i < sections.size(); i++) {
            groupItem = sections.get(i);
            AppItem appItem = (AppItem) groupItem;
            if (appItem.id.equals(info.groupId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A given convertView reuses its TextHolder. An empty group name falls back to a fixed string
     * resource. When the item matches no section, null is returned instead of a view.
     */
    @Override
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        TextHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.selfcontrol_info_layout_division, parent, false);
            holder = new TextHolder();
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.more_classTV);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }

        T groupItem = getGroupItem(position);
        if (groupItem != null) {
            String groupName = ((AppItem) groupItem).name;

            if (StringUtils2.isEmpty(groupName)) {
                groupName = context.getResources().getString(R.string.appcentermyoffic);
            }
            holder.titleText.setText(groupName);
        } else {
            convertView = null;
        }

        return convertView;
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Counts the rows needed when each section's apps are laid out four to a row, rounding up per
     * section. Sections holding 5 and 8 apps give 2 + 2 = 4 rows. Items that match no section add
     * nothing, and a null or empty items list gives 0.
     */
    public int getRowCount() {
        int row = 0;
        if (items != null && items.size() != 0) {
            for (int i = 0; i < sections.size(); i++) {
                int count = 0;
                for (int j = 0; j < items.size(); j++) {
                    AppInfo info = (AppInfo) items.get(j);
                    if (((AppItem) sections.get(i)).id.equals(info.groupId)) {
                        count++;
                    }
                }
                row += ((count % 4) == 0 ? (count / 4) : (count / 4 + 1));
            }
        }
        return row;
    }

    /**
     * Like getGroupIndex, but returns the section object itself. The else branch resets groupItem
     * on each miss, so if no section matches, the result is null rather than the last section
     * checked.
     */
    public T getGroupItem(int position) {
        T item = getItem(position);
        AppInfo info = (AppInfo) item;
        T groupItem = null;
        for (int i = 0; i < sections.size(); i++) {
            groupItem = sections.get(i);
            AppItem appItem = (AppItem) groupItem;
            if (appItem.id.equals(info.groupId)) {
                groupItem = sections.get(i);
                break;
            } else {
                groupItem = null;
            }
        }
        return groupItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one cell. Nothing is read from a cell's tags at bind time; the click listeners read
     * tag_position to find the item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        T item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.my_appcentre_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageViewWithNum) convertView.findViewById(R.id.icon);
            holder.newVersion = (ImageView) convertView.findViewById(R.id.new_version);
            holder.bottomLine = convertView.findViewById(R.id.bottomLine);
            holder.rightLine = convertView.findViewById(R.id.rightLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only at inflation, because a recycled view must report its new
        // position.
        convertView.setTag(R.id.tag_position, position);
        convertView.setTag(R.id.tag_parent_position, position);
        convertView.setTag(R.id.tag_child_position, position);

        if (item instanceof AppInfo) {
            final AppInfo appInfo = (AppInfo) item;
            // 设置应用名称
            holder.icon.setName(appInfo.name);

            // 设置应用图标
            String avatarUrl = appInfo.iconUrl;
            // The cache file is picDir + appId + "_" + the last path segment of iconUrl. For
            // example, appId 12 with iconUrl ending in /img/a.png gives picDir + "12_a.png", so
            // apps whose icons share a file name still get separate files.
            String[] urls = avatarUrl.split("/");
            String fileName = urls[urls.length - 1];
            String path = picDir + appInfo.appId + "_" + fileName;

            ImageLoader.load(context, avatarUrl, path,
                    R.drawable.app_default, holder.icon.icon);

            // 设置通知
            if (notiCounts.containsKey(appInfo.appId)) {
                holder.icon.setNoti("" + notiCounts.get(appInfo.appId).count);
            } else {
                holder.icon.setNoti("0");
            }
            // The badge view is tagged with this AppInfo before the check starts; needsUpgrade
            // runs on a new thread and its result is applied on the UI thread.
            final ViewHolder target = holder;
            target.newVersion.setTag(appInfo);
            new Thread() {
                public void run() {
                    final boolean hasUpdate = downloadManager.needsUpgrade(
                            appInfo, packages);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // If the cell was rebound to another app while the check ran, the tag
                            // is no longer this object and the result is dropped.
                            if (target.newVersion.getTag() != appInfo) {
                                return;
                            }
                            if (hasUpdate) {
                                target.newVersion.setVisibility(View.VISIBLE);
                            } else {
                                target.newVersion.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }.start();


        } else if (item != null) {
            // Any item that is not an AppInfo is cast to String and shown as the add button with
            // that label.
            holder.icon.setName((String) item);
            holder.icon.setIvBtn(R.drawable.moreapp_add);
        }

        // Runs after the name and count are set so that the widget draws the new values.
        holder.icon.refresh();

        return convertView;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so delete
     * results are handled on that thread.
     */
    private AppCenterAdapter<T>.MessageHandler handler = new MessageHandler();

    /**
     * Copies the current account's id and token, with null turned into "", then looks up the
     * stored record for the enterprise code and mobile. If no record is found, channelId and
     * channelType keep their earlier values.
     */
    public void loadUserInfo() {
        userId = StringUtils2.nullToEmpty(AccountManager.getInstance().getUserId());
        userToken = StringUtils2.nullToEmpty(AccountManager.getInstance().getSessionToken());
        AppRequestParams param = configStore.findMemberByEnterCodeAndMobile(
                AccountManager.getInstance().getEnterpriseCode(), AccountManager.getInstance().getMobile());
        if (param != null) {
            channelId = param.channelId;
            channelType = param.channelType;
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            // The position comes from the tag set in getView, not from the index argument.
            int position = (Integer) view.getTag(R.id.tag_position);
            final ViewHolder holder = (ViewHolder) view
                    .getTag();

            if (items.get(position) instanceof AppInfo) {
                AppRequestParams param = new AppRequestParams();
                param.channelId = channelId;
                param.enterCode = AccountManager.getInstance().getEnterpriseCode();
                param.userId = userId;
                param.userToken = userToken;
                param.channelType = channelType;
                final AppInfo appInfo = (AppInfo) items.get(position);

                // 记录点击应用数
                StatisticsUtil.onEvent(context, Constants2.APP_CLICK_EVENT + ":" + appInfo.appId, null, null,(long)0);
                downloadManager.openApp(appInfo, param, false,
                        new DownloadListener2() {

                            // Stores the expected total size and resets the bar to 0 of 100; only
                            // the visibility switch is posted to the UI thread.
                            @Override
                            public void onStart(int data) {
                                holder.icon.totalSize = data;
                                holder.icon.progressView.setProgress(0);
                                holder.icon.progressView.setMaxProgress(100);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        holder.icon.progressView
                                                .setVisibility(View.VISIBLE);
                                        holder.icon.icon
                                                .setVisibility(View.GONE);
                                    }
                                });
                            }

                            // type 2 means failure: the downloading flag is cleared and the icon
                            // is shown again. type 0 adds data1 to the running size and type 1
                            // replaces it. Any other type leaves the size unchanged but still
                            // recomputes progress.
                            @Override
                            public void onProgress(int data1, int type) {
                                if (type == 2) {
                                    appInfo.downloading.set(false);
                                    ((Activity) context)
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    downloadManager
                                                            .showToast(R.string.download_failed);

                                                    holder.icon.progressView
                                                            .setVisibility(View.GONE);
                                                    holder.icon.icon
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            });

                                } else {
                                    if (type == 0) {
                                        holder.icon.currentSize += data1;
                                    } else if (type == 1) {
                                        holder.icon.currentSize = data1;
                                    }
                                    // A percentage from float division: 300 of 1200 bytes gives
                                    // 0.25 * 100 = 25.
                                    int progress = (int) (((float) holder.icon.currentSize / holder.icon.totalSize) * 100);
                                    holder.icon.progressView.setProgress(progress);
                                    // On completion the installer runs on the callback's thread.
                                    // The opening of the installed app and the view reset are
                                    // posted to the UI.
                                    if (holder.icon.currentSize >= holder.icon.totalSize) {
                                        // compareAndSet clears the flag only if it is still set.
                                        appInfo.downloading.compareAndSet(true,
                                                false);
                                        downloadManager.installer.install(appInfo.filePath);
                                        downloadManager.fileCache.remove(appInfo.downloadUrl);
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                downloadManager.open(appInfo, param);
                                            }
                                        });
                                    }
                                    ((Activity) context)
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Checked again on the UI thread. currentSize is
                                                    // reset to 0 there so that a later download counts
                                                    // from zero.
                                                    if (holder.icon.currentSize >= holder.icon.totalSize) {
                                                        holder.icon.progressView
                                                                .setVisibility(View.GONE);
                                                        holder.icon.icon
                                                                .setVisibility(View.VISIBLE);
                                                        holder.newVersion
                                                                .setVisibility(View.GONE);
                                                        holder.icon.currentSize = 0;
                                                    }
                                                }
                                            });

                                }
                            }
                        });
            }
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int index, long id) {
            // Uses the same position tag as the click listener; the String add entry gets no
            // dialog.
            int position = (Integer) view.getTag(R.id.tag_position);
            if (items.get(position) instanceof AppInfo) {
                final AppInfo appInfo = (AppInfo) items.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.delete_app);
                builder.setMessage(R.string.delete_app_message);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new DialogRequestHandler(context,
                                        new DialogRequestHandler.ResultCallback2() {

                                            @Override
                                            public void onResult(
                                                    ApiResult result) {
                                                // Status "0" means the app was deleted: it is
                                                // removed and message 0 carries it to handler.
                                                // Status "1" sends message 1. A null result, an
                                                // empty status or any other value sends nothing, and
                                                // changeListener is not called.
                                                if (result != null) {
                                                    String code = result
                                                            .getStatus();
                                                    if (!StringUtils2
                                                            .isEmpty(code)) {
                                                        if ("0"
                                                                .equals(code)) {
                                                            downloadManager
                                                                    .removeApp(appInfo);
                                                            handler.obtainMessage(
                                                                    0,
                                                                    appInfo)
                                                                    .sendToTarget();
                                                        } else if ("1"
                                                                .equals(code)) {
                                                            handler.obtainMessage(1)
                                                                    .sendToTarget();
                                                        }
                                                    }
                                                }

                                            }
                                        })
                                        .deleteApp(userId, userToken,
                                                AccountManager.getInstance().getEnterpriseCode(),
                                                appInfo.appId);

                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                builder.show();
            }
            // Returns true for every position, which marks the long press as consumed even on the
            // add entry.
            return true;
        }
    };

    /**
     * Message 0 removes the AppInfo in obj through downloadManager and reports true. Message 1
     * reports false. Other codes do nothing.
     */
    class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AppInfo appInfo = (AppInfo) msg.obj;
                    downloadManager.removeApp(appInfo);
                    if (changeListener != null)
                        changeListener.onChanged(true);
                    break;
                case 1:
                    if (changeListener != null)
                        changeListener.onChanged(false);
                    break;
            }
        }
    }

    /**
     * Child views of one app cell, kept as the view's default tag so that a recycled cell skips
     * findViewById.
     */
    static class ViewHolder {
        ImageViewWithNum icon;
        ImageView newVersion;
        View bottomLine;
        View rightLine;
    }
}
