/*
 * Resolves Android resource IDs by name at run time through reflection on the app's generated R
 * inner classes. The constructor loads one class such as R$raw, getResourceId reads a named field
 * from it, and getRawResourceId combines both for the raw type.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.lang.reflect.Field;

/**
 * 资源动态查找
 */
public class ResourceLookup {

	private Class resClass;

	/**
	 * 构造资源查找对象
	 * 
	 * @param context
	 * @param resName
	 *            值有：drawable，layout，menu，raw, id等
	 * @throws Exception
	 */
	public ResourceLookup(Context context, String resName) throws Exception {
		try {
			// The class name is built as the package name plus ".R$" plus the type, so a type with
			// no generated class throws after logging.
			resClass = Class.forName(context.getPackageName() + ".R$" + resName);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			throw e;
		}
	}

	public int getResourceId(String resName) throws Exception {

		try {
			Field field = resClass.getField(resName);
			// The field value is turned into text and parsed back to an int; any reflection or
			// parse failure is logged and rethrown to the caller.
			String strResId = field.get(field.getName()).toString();
			return Integer.parseInt(strResId);
		} catch (SecurityException e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			throw e;
		} catch (NoSuchFieldException e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			throw e;
		} catch (NumberFormatException e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			throw e;
		} catch (IllegalArgumentException e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * 通过资源名称查询raw目录下资源ID
	 * */
	public static int getRawResourceId(String resName) {
		// Stays -1 when the class or field cannot be found, since the exception is only logged.
		int resourceId = -1;
		try {
			ResourceLookup resourceLookup = new ResourceLookup(MyApplication.getInstance(),
					"raw");
			resourceId = resourceLookup.getResourceId(resName);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		return resourceId;
	}
}
