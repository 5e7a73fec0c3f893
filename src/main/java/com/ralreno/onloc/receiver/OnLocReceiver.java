/*
 * Routes broadcasts by action. The timer actions start ScheduledScanService or
 * ScheduledLocService, or ask the running OnLocService to restart location. The push-message
 * action parses the message's extension fields and, for command id 0003, hands the message to
 * decoder on a new thread. decoder walks the message's TLV list and runs the BusiDealService or
 * log call tied to the first recognised tag. It may also bump a reminder counter in
 * PreferencesMan, and it picks a notification text and target activity that go to
 * StatisticsManager.
 */
package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.AnnounceActivity;
import com.ralreno.onloc.activity.AttendanceSignInActivity;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.activity.LocationManActivity;
import com.ralreno.onloc.activity.ProductActivity;
import com.ralreno.onloc.activity.ProductDirectoryActivity;
import com.ralreno.onloc.activity.TaskFeebackListActivity;
import com.ralreno.onloc.activity.TaskListActivity;
import com.ralreno.onloc.busi.LogDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.udp.ResponseMessage;
import com.ralreno.onloc.net.udp.TlvBean;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.util.HashMap;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.LogType;
import unnamed.LogUploader;
import unnamed.MoreAppManager;
import unnamed.StatisticsManager;
import unnamed.UploadCallback;

public class OnLocReceiver extends BroadcastReceiver {
	 // 推送广播消息Intent
    public static final String BROAD_ONCON_APP_MSG = "com.ralreno.rhtx.action.ONCON_APP_MSG";
    /**
     * Action strings compared with intent.getAction() in onReceive; any sender must use exactly
     * these strings for a branch to run.
     */
    public static final String SCHEDULED_SCANNING_ACTION ="SCHEDULED_SCANNING_ACTION";
    public static final String ZERO_POINT_ACTION ="ZERO_POINT_ACTION";
    public static final String LOC_ACTION ="LOC_ACTION";
    public static final String LOC_ACTION_ALARM ="LOC_ACTION_ALARM";
	@Override
	public void onReceive(Context context, Intent intent) {
		// The CPU lock is taken before any branch and released at the bottom of onReceive; the
		// empty-message branch releases it itself because its early return skips that release.
		AlarmAlertWakeLock.acquireCpuWakeLock(context);
			String action = intent.getAction();
			
			//2小时扫描action
			if (SCHEDULED_SCANNING_ACTION.equals(action)) {
				Log.d(AppConstants.LOG_TAG,"2小时扫描action=="+action);
				Intent serviceIntent = new Intent(context, ScheduledScanService.class);
				context.startService(serviceIntent);
			
			//0点时钟action
			}else if (ZERO_POINT_ACTION.equals(action)) {
				Log.d(AppConstants.LOG_TAG,"0点action=="+action);
					// mDemoService is null unless an OnLocService has been created and not yet
					// destroyed, so this action does nothing while that service isn't running.
					if (OnLocService.mDemoService!=null) {
						OnLocService.mDemoService.startLocation();
					}
				
			//定时刷新位置action
			}else if (LOC_ACTION.equals(action)) {
				// The service is started only with a network connection and only while
				// ScheduledLocService.isInit() returns false.
				if (NetworkStatusCheck.isNetworkConnected(context) && !ScheduledLocService.isInit()){
					Log.d(AppConstants.LOG_TAG,"定时定位action=="+action);
					Intent serviceIntent = new Intent(context, ScheduledLocService.class);
					context.startService(serviceIntent);
				}
			//AlARM触发
			} else if (LOC_ACTION_ALARM.equals(action)) {
				boolean hasNetwork=NetworkStatusCheck.isNetworkConnected(context);
				boolean isLocInit=ScheduledLocService.isInit();
				Log.d(AppConstants.LOG_TAG,
						"LOC AlARM 定时定位action=="+action+";hasNetwork:"+hasNetwork
						+";isScheduledLocServiceInit:"+isLocInit);
				if (hasNetwork && !ScheduledLocService.isInit()){
					Intent serviceIntent = new Intent(context, ScheduledLocService.class);
					context.startService(serviceIntent);
				}
					// This runs whether or not the service was started, so the next alarm is still
					// set when there is no network or the service is already initialised.
					AppLifecycleManager.scheduleLocAlarm();
			}
		
			else if (BROAD_ONCON_APP_MSG.equals(action)) {
			    try{
			        String msg = intent.getStringExtra("msg");
	
	                Log.d(AppConstants.LOG_TAG,"收到易位发送的广播信息=="+msg);
	
	                // A missing or empty msg ends handling here; the lock is released first
	                // because the return bypasses the release at the end of onReceive.
	                if (StringUtil.isNull(msg)) {
	                    AlarmAlertWakeLock.releaseCpuLock();
	                    return ;
	                }
			        // Keys absent from the parsed map keep their defaults: a generic new-message
			        // text and an empty codeid.
			        HashMap<String, String> value_map = OnconIMMessage.parseExtMsg(msg);
			        String text = "您有一条新的消息";
			        if (value_map.containsKey("text")) {
			            text = value_map.get("text");
			        }
			        String codeid = "";
			        if (value_map.containsKey("codeid")) {
			            codeid = value_map.get("codeid");
			        }
	               
			        // The command id is read from the ResponseMessage built from codeid and text;
			        // only 0003 leads to decoding.
			        final ResponseMessage receivedMsg = new ResponseMessage(codeid, text);
	                if ("9001".equals(receivedMsg.getCommandId())) {
	                }
	                if ("9002".equals(receivedMsg.getCommandId())) {
	                }
	
	                if ("0003".equals(receivedMsg.getCommandId())) { //udp推送消息
	                    // decoder runs on its own thread, so onReceive returns without waiting for
	                    // it; exceptions there are printed and never reach the outer catch.
	                    new Thread(new Runnable() {
	
	                        @Override
	                        public void run() {
	                            try {
	                                OnLocReceiver.decoder(receivedMsg);
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }).start();
	                }
			    } catch (Exception e) {
			        // Any parse or construction failure is logged, and control still reaches the
			        // lock release below.
			        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			    }
			}
			
					
			
		AlarmAlertWakeLock.releaseCpuLock();
		
	}
	
	/**
	 * Returns the text it settled on; when StringUtil.isNull accepts that text, nothing is sent to
	 * StatisticsManager.
	 */
	public static String decoder(ResponseMessage receivedMsg) throws Exception {
		String text = "";
        List<TlvBean> list = receivedMsg.getList();
        // Starts as the message content, which is what gets sent for tags that set no text of
        // their own, such as 1011 and 1023, or when no tag is recognised.
        text = receivedMsg.getContent();
        Class<?> screen = null;
        String modelID = null;
        com.ralreno.onloc.busi.BusiDealService dealService = new com.ralreno.onloc.busi.BusiDealService(MyApplication.getInstance());
        // Beans are read in list order, and the first recognised tag other than 1000 and 2222
        // decides text and screen.
        for (TlvBean tlvBean : list) {
            String tag = tlvBean.getTag();
            // Tag 2222 is handled before the main chain and isn't listed there, so it falls to the
            // final continue and never ends the scan. A value of 7001 fetches log records, 7002
            // uploads logs with a callback that only logs the result, and any other value goes to
            // MoreAppManager.
            if ("2222".equals(tag)) {
                if ("7001".equals(tlvBean.getValue())) {
                    new LogDealService(MyApplication.getInstance()).getLogFetchRecord();
                } else if ("7002".equals(tlvBean.getValue())) {
                    Log.d(AppConstants.LOG_TAG, "上传易位状态日志提醒接收");
                    LogUploader.upload(MyApplication.getInstance(), LogType.ONLOC, new UploadCallback() {
                        @Override
                        public void afterUpload(int resultCode, List<String> remoteFileUrlList) {
                            Log.d(AppConstants.LOG_TAG,
                                    "易信日志框架上传日志，返回状态：" + resultCode + ";上传日志列表：" + remoteFileUrlList);
                        }
                    });
                } else {
                    new MoreAppManager(MyApplication.getInstance()).saveAndNotify(tlvBean.getValue(),"");
                 
                }
            }

            // the first recognised tag (other than 1000) ends the scan
            if ("1001".equals(tag)) {
                // Status "1" is compared ignoring case and picks the success text; a null item or
                // any other status picks the failure text, and the screen is set either way.
                NetInterfaceStatusDataStruct item = dealService.dealLocRule();
                if (null != item && "1".equalsIgnoreCase(item.getStatus())) {
                    text = "收到新的定位规则";
                } else {
                    text = "定位规则接收失败";
                }
                screen = LocationManActivity.class;
            } else if ("1002".equals(tag)) {
                dealService.dealLocCancel();
                screen = LocationManActivity.class;
                text = "管理员取消了你的定位";
            } else if ("1003".equals(tag)) {
                dealService.dealLocImmediate();
                // Clearing text means tag 1003 produces no notification.
                text = "";
            } else if ("1004".equals(tag)) {
                boolean result = dealService.dealCustTemplate();
                if (result) {

                    text = "收到新的客户模版";
                } else {
                    text = "客户模版接收失败";
                }
                screen = CustomerInfoListActivity.class;
            } else if ("1025".equals(tag)) {
                NetInterfaceStatusDataStruct item = dealService.dealInfoCollTemplate();
                if (null != item && "1".equalsIgnoreCase(item.getStatus())) {
                    // modelID is the first key of the JSON object in the response message and
                    // travels as the modelID extra; it stays null for every other tag and on
                    // failure.
                    modelID = new org.json.JSONObject(item.getMessage()).keys().next();
                    text = "收到新的信息采集模版";
                } else {
                    text = "信息采集模版获取失败";
                }
                // The reminder counter is bumped whether the template fetch succeeded or not.
                PreferencesMan.getInstance(MyApplication.getInstance()).addInfoCollectRemindNum();

                screen = InfoOfCollAddUpdateActivity.class;
            } else if ("1005".equals(tag)) {
                NetInterfaceStatusDataStruct item = dealService.dealCustomerInfoValidate();
                if (null != item && "1".equalsIgnoreCase(item.getStatus())) {

                    text = "有新的客户资料完成了审批";
                } else {
                    text = "客户资料审批信息接收失败";
                }
                PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
                screen = CustomerInfoListActivity.class;
            } else if ("1010".equals(tag)) {
                // Same call as 1005; only the notification texts differ.
                NetInterfaceStatusDataStruct item = dealService.dealCustomerInfoValidate();
                if (null != item && "1".equalsIgnoreCase(item.getStatus())) {
                    text = "收到新的客户资料变更信息";

                } else {
                    text = "客户资料变更信息接收失败";
                }
                PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
                screen = CustomerInfoListActivity.class;
            } else if ("1007".equals(tag)) {
                PreferencesMan.getInstance(MyApplication.getInstance()).addTaskRemindNum();
                screen = TaskFeebackListActivity.class;
                text = "你有新的任务信息";
            } else if ("1008".equals(tag)) {
                screen = TaskListActivity.class;
                text = "任务完成";
            } else if ("1012".equals(tag)) {
                PreferencesMan.getInstance(MyApplication.getInstance()).addActiveRemindNum();
                screen = TaskFeebackListActivity.class;
                text = "收到新的客户拜访审核信息";
            } else if ("1009".equals(tag)) {
                PreferencesMan.getInstance(MyApplication.getInstance()).addNoticeRemindNum();
                dealService.dealNoticeGet();
                screen = AnnounceActivity.class;
                text = "你有新的通告信息";
            } else if ("1011".equals(tag)) {
                dealService.dealMobileLogPost();
            } else if ("1013".equals(tag)) {
                screen = TaskFeebackListActivity.class;
                text = "收到反馈信息修改";
            } else if ("1024".equals(tag)) {
                boolean result = dealService.dealNewAttendance();
                if (result) {
                    text = "收到新的考勤规则";
                } else {
                    text = "考勤规则获取失败";
                }

                PreferencesMan.getInstance(MyApplication.getInstance()).addAttendanceRemindNum();
                screen = AttendanceSignInActivity.class;
            } else if ("1023".equals(tag)) {
                dealService.uploadMobileStatus();

            } else if ("1000".equals(tag)) {
                // 1000 never ends the scan; the loop moves on to the next bean.
                String notice = tlvBean.getValue();
                continue;
            } else if ("1026".equals(tag)) {
                boolean flag = dealService.dealproductGroupGet();
                if (flag) {
                    text = "收到新的产品目录";
                } else {
                    text = "产品目录获取失败";
                }

                screen = ProductDirectoryActivity.class;
            } else if ("1027".equals(tag)) {
                boolean flag = dealService.dealProductDirectorTemplate();
                if (flag) {
                    text = "收到新的产品模板";
                } else {
                    text = "产品模板获取失败";
                }

                screen = ProductActivity.class;

            } else if ("1028".equals(tag)) {
                // Only the text is set; screen stays null, so the notification carries no intent.
                text = "收到新的考勤规则";

            } else {
                continue;
            }
            // Reached only after a recognised tag. For beans [2222:7001, 1000, 1009], the log
            // fetch runs, 1000 is skipped, 1009 fetches notices and targets AnnounceActivity, and
            // any later beans are never read.
            break;

        }
        Log.d(AppConstants.LOG_TAG, "易位 推送提醒消息text===" + text);
        if(!StringUtil.isNull(text)){
        	// The intent opens the chosen activity with the modelID extra; with no screen, a null
        	// intent is passed.
        	StatisticsManager.getInstance().send(text, "", "", "",
        			screen == null ? null : new Intent(MyApplication.getInstance(), screen).putExtra("modelID", modelID));
        }
        return text;
	}
	
}
