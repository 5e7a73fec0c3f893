/*
 * Sends the user to LockPatternActivity on resume when the lock mode and the screen/home receiver
 * flags call for it, and gives subclasses shared loading-dialog, toast and full-screen popup
 * helpers. onCreate caches the screen size in static fields and registers a ScreenOrHomeReceiver
 * for screen on/off and system-dialog-close broadcasts, which onDestroy unregisters. onResume
 * decides whether to lock, then records the resume time and foreground flag on the application
 * object; onPause clears that flag while the receiver is active. The popup is driven through
 * uiHandler: message 0 carries an anchor view id and posts updateThread, and message 1 dismisses
 * the popup.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;

import java.util.Calendar;

/**
 * 用于需要锁屏保护的fragment的基类 .
 * 
 */
public class LockGuardFragment extends BaseFragment implements
		View.OnClickListener, OnNotiReceiver.NotiListener{
	
	public ProgressDialog2 loadingDialog;//加载进度框
	/**
	 * Shared by all instances; filled from the default display by the first onCreate that finds a
	 * zero, then reused as the popup size.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean lockEnabled = false;
	private static PopupWindow popup;
	private static String anchorIdText;
	/**
	 * Set when updateThread shows the popup and cleared by dismissPopup, so repeated message-0
	 * posts show at most one popup until it is dismissed.
	 */
	static boolean threadRunning = false;
	private BroadcastReceiver screenReceiver = new ScreenOrHomeReceiver();
	private final Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The id is stored as text and parsed back with Integer.parseInt in updateThread,
				// so msg.obj must be a value whose String.valueOf form is an integer view id.
				anchorIdText = String.valueOf(msg.obj);
				uiHandler.post(updateThread);
				break;
			
			case 1:
				dismissPopup();
				break;

			default:
				break;
			}
		}
	};
	
	private final Thread updateThread = new Thread() {
		@Override
		public void run() {
			// Drops any still-queued posts of this same runnable, so several message-0 arrivals
			// collapse into one run.
			uiHandler.removeCallbacks(updateThread);
			if (!threadRunning) {
				threadRunning = true;
				showPopupAt(Integer.parseInt(anchorIdText));
			}
			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new ProgressDialog2(getActivity());
		if(screenWidth == 0 || screenHeight == 0){
			DisplayMetrics screen = new DisplayMetrics();
			  getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);
			  screenWidth = screen.widthPixels;
			  screenHeight = screen.heightPixels;
		}
		IntentFilter screenActions = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenActions.addAction(Intent.ACTION_SCREEN_OFF);
		// 用于监听到HOME键监听 
		screenActions.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		screenReceiver = new ScreenOrHomeReceiver();
		getActivity().registerReceiver(screenReceiver, screenActions);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The branches are tested in order and at most one opens the lock screen. Mode 0 locks
		// when the receiver is inactive or asks for a lock, once per session through lockShown, or
		// after more than 300000 ms away from the foreground. Mode 1 locks when the receiver is
		// inactive, or when it is active with both needLock and the lock-required preference set.
		// Example: mode 0, receiver active, needLock false, lockShown true, inForeground false,
		// last resume six minutes ago; only the fourth test passes, since 360000 > 300000.
		if(GestureLockSetActivity.getLockMode() == 0
				&& (!ScreenOrHomeReceiver.active || ScreenOrHomeReceiver.needLock)){
			ScreenOrHomeReceiver.needLock = false;
			startActivity(new Intent(getActivity(), LockPatternActivity.class));
		}else if(GestureLockSetActivity.getLockMode() == 0 && !MyApplication.getInstance().lockShown){
			ScreenOrHomeReceiver.needLock = false;
			MyApplication.getInstance().lockShown = true;
			startActivity(new Intent(getActivity(), LockPatternActivity.class));
		}else if(GestureLockSetActivity.getLockMode() == 1
				&& (!ScreenOrHomeReceiver.active || ScreenOrHomeReceiver.needLock)
				&& (!ScreenOrHomeReceiver.active || MyApplication.getInstance().preferences.isLockRequired())){
			ScreenOrHomeReceiver.needLock = false;
			startActivity(new Intent(getActivity(), LockPatternActivity.class));
		}else if(GestureLockSetActivity.getLockMode() == 0 && !MyApplication.getInstance().inForeground
				&& Calendar.getInstance().getTimeInMillis() - MyApplication.getInstance().lastResumeTime.getTime() > 300000L){
			ScreenOrHomeReceiver.needLock = false;
			startActivity(new Intent(getActivity(), LockPatternActivity.class));
		}
		// Written after the checks, so the next resume measures the elapsed time from this moment.
		MyApplication.getInstance().lastResumeTime = Calendar.getInstance().getTime();
		MyApplication.getInstance().inForeground = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// inForeground is cleared only while the receiver is active, so the time-based branch in
		// onResume fires only after such a pause.
		if(ScreenOrHomeReceiver.active){
			MyApplication.getInstance().inForeground = false;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void finishNoti(String id) {  
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(screenReceiver != null){
			getActivity().unregisterReceiver(screenReceiver);
		}
	}

	/**
	 * 包装Toast.
	 *
	 * @param resId
	 */
	public void showToast(int resId) {
		CustomToast.makeText(getActivity(), getString(resId), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示进度对话框.
	 * 
	 * @param resId 提示文字
	 * @param cancelable 是否可取消
	 */
	public void showLoading(int resId, boolean cancelable) {
		// Ignored while the dialog is already showing, so a second call changes neither its
		// message nor its cancelability.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setMessageRes(resId);
			loadingDialog.show();
		}
	}
	
	/**
	 * 隐藏进度对话框.
	 * 
	 */	
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	/**
	 * 打开popupWindow.
	 * 
	 * @param anchorId
	 *            附在哪个view上
	 */
	private void showPopupAt(int anchorId) {
		FragmentActivity lContext = getActivity();
		LayoutInflater mInflater = (LayoutInflater) lContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup contentView = (ViewGroup) mInflater.inflate(R.layout.popupwindow, null);
		popup = new PopupWindow(contentView, screenWidth, screenHeight);
		try {
			
			// Any exception while showing is caught and routed to dismissPopup, which also resets
			// threadRunning so a later message 0 can try again.
			popup.showAtLocation((View) getActivity().findViewById(anchorId), Gravity.CENTER, 0, 0);
			popup.update();
		} catch (Exception e) {
			dismissPopup();
		}
	}
	
	/**
	 * 关闭popupWindow.
	 * 
	 */
	private final void dismissPopup() {
		// Dismiss exceptions of these two types are swallowed; the running flag is reset whether
		// or not the popup was showing.
		if (popup != null && popup.isShowing()) {
			try {
				popup.dismiss();
			} catch (NullPointerException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if(updateThread!=null){
			updateThread.interrupt();
			threadRunning = false;
		}
	}
}
