/*
 * Task that builds one analytics record and appends it to the log file for its type. execute skips
 * all work when AnalyticsConfig.imei is null or empty. Otherwise it joins a base section with a
 * section chosen by type code: codes 1 and 4 add session, module, key and extension data; 2 and 3
 * add the sanitized content; 5 adds a snapshot of device and network state from DeviceInfo. Fields
 * are joined with the inherited separator, so the order of appends is the record layout.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

/**
 * @ClassName: InfoReportTask
 * 
 */
class InfoReportTask extends Task {

	private Context context;
	private String bizKey ;
	private String title;
	private String content;
	private LogType type;
	private long sessionId;

	/**
	 * An int bizKey is stored as its decimal string; for example, 12 becomes "12".
	 */
	public InfoReportTask(Context context,int bizKey ,String title,String content,LogType type,long sessionId){
		this.context = context;
		this.bizKey = bizKey+"";
		this.title = title;
		this.content = content;
		this.type = type;
		this.sessionId = sessionId;
	}
	
	public InfoReportTask(Context context, String bizKey, String title,
			String content, LogType type,long sessionId) {
		this.context = context;
		this.bizKey = bizKey;
		this.title = title;
		this.content = content;
		this.type = type;
		this.sessionId = sessionId;
	}

	@Override
	protected void execute() {
		// Returns before anything is built or written, so a missing imei leaves no file behind.
		if(AnalyticsConfig.imei == null||AnalyticsConfig.imei.equals("")){//imei为空时，不记录
			return;
		}
		if(AnalyticsConfig.imei != null && "".equals(AnalyticsConfig.imei)){
			AnalyticsConfig.imei = null;
		}
		StringBuilder sb = new StringBuilder(getBaseInfo());
		// Any code without a case gets only the base section.
		switch (type.getCode()) {
		case 1:
		case 4:
			sb.append(getBizInfo());
			break;
		case 2:
		case 3:
			sb.append(getSimpleBizInfo());
			break;
		case 5:
			sb.append(getExtendedBizInfo());//扩展信息
			break;	
		default:
			break;
		}
		// The type code and imei choose the target file; imei is non-empty here because of the
		// check at the top.
		LogFileUtils.appendLog(context, type.getCode(),AnalyticsConfig.imei, sb.toString());

	}

	/**
	 * 获取baseinfo
	 * @return
	 */
	public String getBaseInfo() {
		LogFileUtils.hasLogFile(context, type.getCode() , AnalyticsConfig.imei);
		// Field order: marker, format "1.0", type code, new-user flag, user id, imei, platform,
		// analyticsid meta-data, app version, device id, model, OS version, two literal "null"
		// fields and a trailing empty field, so the section ends in a separator.
		String baseInfo = new StringBuilder("baseinfo").append(separator)
				.append("1.0")
				.append(separator)
				.append(type.getCode())
				.append(separator)
				.append(AnalyticsConfig.newUserFlag)//是否新用户
				.append(separator)
				.append(AnalyticsConfig.userId)//用户id
				.append(separator)
				.append(AnalyticsConfig.imei)//imei
				.append(separator)
				.append("android")
				.append(separator)
				.append(LogFileUtils.getMetaDataString(context, "analyticsid"))
				.append(separator)
				.append(DeviceInfo.getAppVersion(context))
				.append(separator)
				.append(DeviceInfo.getDeviceId(context))
				.append(separator)
				.append(DeviceInfo.getModel())
				.append(separator)
				.append(DeviceInfo.getOsVersion())
				.append(separator)
				.append("null")
				.append(separator)
				.append("null")
				.append(separator)
				.append("").toString();
		return baseInfo;
	}

	/**
	 * 获取biz info
	 * 
	 * @return
	 */
	public String getBizInfo() {

		// One timestamp t feeds both the epoch-millisecond field and the formatted date, so the
		// two always agree.
		long t = System.currentTimeMillis();
		// Extension data that is empty or null is written as the text "null", because appending a
		// null String prints "null".
		String bizInfo = new StringBuilder()
				.append("bizinfo")
				.append(separator)
				// 日志级别
				.append(type.getCode()) 
				.append(separator)
				.append(sessionId) // 会话标识
				.append(separator)
				.append(t) // 时间戳
				.append(separator)
				.append(DateUtils.formatDate(t, "yyyy-MM-dd HH:mm:ss SSS"))
				.append(separator)
				.append(AnalyticsConfig.module) // 模块
				.append(separator)
				.append(bizKey) // 项标识
				.append(separator)
				.append("0") // 0是java，1是js
				.append(separator)
				.append("".equals(AnalyticsConfig.extData1)?null:AnalyticsConfig.extData1) // 扩展数据1
				.append(separator)
				.append("".equals(AnalyticsConfig.extData2)?null:AnalyticsConfig.extData2) // 扩展数据2
				.append(separator) 
				.append("null").toString(); // 扩展数据3
		return bizInfo;
	}
	
	/**
	 * 获取simple biz info
	 * @return
	 */
	public String getSimpleBizInfo() {
		long t = System.currentTimeMillis();
		// sanitize strips CR, LF and tab so the record stays on one line; null content is written
		// as "null".
		String bizInfo = new StringBuilder()
			.append("bizinfo")
			.append(separator)
			// 日志级别
			.append(type.getCode()) 
			.append(separator)
			.append(sanitize(content)) // 内容
			.append(separator)
			.append(t) // 时间戳
			.append(separator)
			.append(DateUtils.formatDate(t, "yyyy-MM-dd HH:mm:ss SSS")).toString();
		return bizInfo;
	}
	
	/**
	 * 获取扩展biz info
	 * @return
	 */
	public String getExtendedBizInfo() {

		long t = System.currentTimeMillis();
		// Field order: marker, type code, timestamp, formatted date, mobile network type, signal
		// strength, mobile-data and Wi-Fi flags as 1/0, then network name, three permission flags,
		// SD card flag, airplane setting, IPv4 address and mock-location flag.
		StringBuilder sb = new StringBuilder()
				.append("bizinfo")
				.append(separator)
				// 日志级别
				.append(type.getCode()) 
				.append(separator)
				.append(t) // 时间戳
				.append(separator)
				.append(DateUtils.formatDate(t, "yyyy-MM-dd HH:mm:ss SSS"))
				.append(separator)
				.append(DeviceInfo.getMobileNetworkType(context)) // 手机网络类型
				.append(separator)
				.append(DeviceInfo.signalStrength) // 手机网络信号强度
				.append(separator)
				.append(DeviceInfo.isMobileDataEnabled(context)?1:0) // 移动网络是否可用
				.append(separator)
				.append(DeviceInfo.isWifiEnabled(context)?1:0) // WiFi是否可用
				.append(separator);
		// 刷新网络名称
		DeviceInfo.getNetworkType(context);
		// networkName reflects the getNetworkType call just above. isMobileDataEnabled may also
		// have set it.
		String bizInfo = sb
				.append(DeviceInfo.networkName) // 网络名称
				.append(separator)
				.append(DeviceInfo.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) //是否取得读取手机信息权限
				.append(separator)
				.append(DeviceInfo.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) //是否取得位置信息权限
				.append(separator)
				.append(DeviceInfo.checkPermission(context, Manifest.permission.CAMERA)) //是否取得相机权限
				.append(separator)
				.append(DeviceInfo.isSdCardMounted()?1:0) //是否存在SDCARD
				.append(separator)
				.append(DeviceInfo.isAirplaneModeOn(context)) //是否是飞行模式(0:否,1:是)
				.append(separator)
				.append(DeviceInfo.getLocalIpAddress()) //手机IP
				.append(separator)
				.append(DeviceInfo.getMockLocationFlag(context))//允许模拟位置，0：否，1：是
				.toString();
		return bizInfo;
	}
	
}
