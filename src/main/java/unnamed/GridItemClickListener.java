/*
 * Handles taps on a post's media grid. If the post has a videos list, its first entry is played;
 * otherwise the photo list opens in a full-screen viewer at the tapped position. Remote video URLs
 * go to the system viewer. Local names under LocalPaths.fileDir play in VideoViewActivity if the
 * file exists, and otherwise are downloaded first, with MediaHandler replaying, reporting failure
 * and closing the progress dialog. The context must be an Activity, and a BaseActivity for the
 * download path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

public class GridItemClickListener implements
	AdapterView.OnItemClickListener {
	
	private Context context;
	private AppNotice item;
	
	public GridItemClickListener(Context context, AppNotice item){
		this.context = context;
		this.item = item;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// videos is JSON array text, and only its first element is used. A parse error is logged
		// and nothing opens.
		if(!StringUtils2.isEmpty(item.videos)){
		    try {
                JSONArray mediaArray = new JSONArray(item.videos);
                if(mediaArray != null && mediaArray.length() > 0){
                    String path = mediaArray.getString(0);
                    playVideo(path);
                }
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
		}else if(item.photoList != null && item.photoList.size() > 0) {
            // Request code 20 lets the hosting activity recognise the viewer's result.
            Intent detailIntent = new Intent(context, Fc_ImageBatchShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putSerializable("photo_list", item.photoList); 
            detailIntent.putExtras(bundle);
            ((Activity) context).startActivityForResult(detailIntent, 20);
        }
	}
	
	/**
	 * The format is taken from the extension, ignoring case. Any other extension leaves it empty,
	 * giving the MIME type "video/".
	 */
	private void playVideo(String name){
        String extension = name;
        Intent intent = new Intent("android.intent.action.VIEW");
        String format = "";
        if (extension.toLowerCase().endsWith(".mp4")) {
            format = "mp4";
        } else if (extension.toLowerCase().endsWith(".3gp")) {
            format = "3gp";
        } else if (extension.toLowerCase().endsWith(".mov")) {
            format = "mov";
        } else if (extension.toLowerCase().endsWith(".wmv")) {
            format = "wmv";
        }
        
        if(name.indexOf("http://") != -1 || name.indexOf("https://") != -1){
            Uri uri = Uri.parse(name);
            intent.setDataAndType(uri, "video/" + format);
            context.startActivity(intent);
        }else{
            String path = LocalPaths.fileDir+name;
            // Names that resolve outside fileDir, for example through ".." segments, are ignored.
            if (!isInsideFileDir(path)) {
                return;
            }
            File temp = new File(path);
            if (temp.exists()) {
                Intent intent2 = new Intent(context,VideoViewActivity.class);
                intent2.putExtra("local_path", path);
                context.startActivity(intent2);
            } else {
                downloadVideo(name);
            }
        }
    }
    
    /**
     * Compares canonical paths, so ".." and links are resolved first. The trailing separator keeps
     * a sibling such as files2 from matching files. An I/O error counts as outside.
     */
    private boolean isInsideFileDir(String path) {
        try {
            String base = new File(LocalPaths.fileDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    private void downloadVideo(String name){
        if (!isInsideFileDir(LocalPaths.fileDir+name)) {
            return;
        }
        
        ((BaseActivity)context).showProgressDialog(R.string.wait,false);
        FastdfsFactory.create(context, FastdfsFactory.NetworkType.HTTP);
        String fileUrl = AppConstants.fileUrlPrefix+name;
        String imagePath = LocalPaths.fileDir+name;
        final String filename = name;
        File file = new File(imagePath);
        // Parent folders are created first so that names with subfolders can be written.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        
        ImageDownloader downloader = new ImageDownloader();
        downloader.download(fileUrl,imagePath, new ImageDownloader.DownloadCallback() {
            
            @Override
            public void onDownloaded(boolean isSuccess) {
                if(isSuccess){
                    // The bare name is passed rather than the full path, so playVideo rebuilds the
                    // local path and now finds the file.
                    handler.obtainMessage(MSG_OK,filename).sendToTarget();
                }else{
                    handler.sendEmptyMessage(MSG_FAIL);
                }
                // Sent after either outcome, so the progress dialog closes on both success and
                // failure.
                handler.sendEmptyMessage(MSG_DISMISS);
            }
        });
    }
	
	private static final int MSG_OK = 1;
    private static final int MSG_FAIL = 2;
    private static final int MSG_DISMISS = 3;
    

    /**
     * Runs on the looper of the thread that built the listener, so download callbacks reach the
     * activity's UI through it.
     */
    public class MediaHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
              
                case MSG_OK:{
                    playVideo((String)msg.obj);
                    break;}
                case MSG_FAIL:{
                    ((BaseActivity)context).toastToMessage(R.string.download_failed);
                    break;}
                case MSG_DISMISS:{
                    ((BaseActivity)context).hideProgressDialog();
                    break;}
            }
        }
    }
    

    /**
     * Built with the instance, and its no-argument constructor needs a Looper on the constructing
     * thread.
     */
    public MediaHandler handler = new MediaHandler();
}
