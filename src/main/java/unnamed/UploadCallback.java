package unnamed;

import java.util.List;

/**
 * @ClassName: UploadCallback
 * @Description: 日志上传结果回调
 * 
 */
public interface UploadCallback {
	
	/**
	 * 日志上传完成后回调 errno: -1,没有可上传的文件 0,至少一个文件上传成功 1,全部上传失败 2,日志目录不存在
	 * 
	 * @param errno
	 * @param filename
	 */
	void afterUpload(int errno, List<String> filename);

}
