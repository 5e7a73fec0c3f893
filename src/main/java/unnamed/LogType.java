package unnamed;

/**
 * @ClassName: LogType
 * @Description: 日志类型
 * 
 */
public enum LogType {
	// 事件日志
	EVENT(1),
	// 异常日志
	EXCEPTION(2),
	// 错误日志
	ERROR(3),
	// 重要日志
	IMPORTANT(4),
	/**
	 * Codes double as log subdirectory names and must stay 1..N without gaps for cleanup.
	 */
	ONLOC(5);
	
	private int code;

	LogType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
