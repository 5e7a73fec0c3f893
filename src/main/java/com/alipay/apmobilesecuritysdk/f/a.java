/*
 * Stores and reads string settings encrypted with the key from CryptoUtils.getKey(), in two
 * separate stores. The overloads that take a Context keep each value under a key in a named
 * PreferenceStore. The overloads that take only a file name keep a JSON object per name. They read
 * it through ConfigFileReader, and on write they put it into a JVM system property and a file
 * under ".SystemConfig" on external storage. Every failure is swallowed: readers give null,
 * writers do nothing. The two file overloads lock the same class object, so their
 * read-modify-write steps do not interleave within one process.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.StringUtils;
import unnamed.CryptoUtils;
import unnamed.ConfigFileReader;
import unnamed.StorageUtils;
import unnamed.PreferenceStore;

/**
 * 配置存取工具类，配置值加密后保存，读取时解密
 * 
 */
public class a
{
	/**
	 * 读取机器配置信息
	 * 
	 * @param ctx
	 *            上下文
	 * @param fileName
	 *            配置信息文件名
	 * @param key
	 *            配置项
	 * @return 若配置项存在返回对应值，否则返回null
	 */
	public static String a(Context ctx, String fileName, String key)
	{
		String ret = null;
		try
		{
			// A missing context or empty name returns null instead of throwing, just as a missing
			// key does.
			if (ctx == null || StringUtils.isEmpty(fileName) || StringUtils.isEmpty(key))
			{
				return ret;
			}
			// 读取值
			String cryptValue = PreferenceStore.getString(ctx, fileName, key, "");
			// The default "" means nothing is stored, so decryption is skipped and null is
			// returned.
			if (!StringUtils.isEmpty(cryptValue))
			{
				// 解密
				ret = CryptoUtils.decrypt(CryptoUtils.getKey(), cryptValue);
			}
		}
		catch (Throwable e)
		{

		}
		return ret;
	}

	/**
	 * 从配置文件中读取字段值并解密
	 * 
	 * @param file
	 *            文件名
	 * @param field
	 *            字段名
	 * @return 若字段存在返回解密后的值，否则返回null
	 */
	public static String a(String file, String field)
	{
		// This lock is shared with the file writer below, so a read cannot see that writer's
		// half-finished update in this process.
		synchronized (a.class)
		{
			String value = null;
			if (StringUtils.isEmpty(file) || StringUtils.isEmpty(field))
			{
				return value;
			}
			try
			{
				// 读取文件
				String config = ConfigFileReader.read(file);

				if (StringUtils.isEmpty(config))
				{
					return null;
				}

				JSONObject json = new JSONObject(config);
				// getString throws when the field is absent. The catch below then leaves value
				// null.
				value = json.getString(field);

				if (StringUtils.isEmpty(value))
				{
					return null;
				}
				value = CryptoUtils.decrypt(CryptoUtils.getKey(), value);
			}
			catch (Throwable e)
			{

			}
			return value;
		}
	}

	/**
	 * 保存机器配置信息
	 * 
	 * @param ctx
	 *            上下文
	 * @param fileName
	 *            配置信息文件名
	 * @param key
	 *            配置项
	 * @param value
	 *            配置值
	 */
	public static void a(Context ctx, String fileName, String key,
			String value)
	{
		try
		{
			// Only the names and context are checked. The value goes to encryption as given.
			if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(key)
					|| ctx == null)
			{
				return;
			}
			// 加密
			String cryptValue = CryptoUtils.encrypt(CryptoUtils.getKey(), value);
			// PreferenceStore.putAll takes a map, so the single entry is wrapped in one.
			Map<String, String> map = new HashMap<String, String>();
			map.put(key, cryptValue);
			PreferenceStore.putAll(ctx, fileName, map);
		}
		catch (Throwable e)
		{

		}
	}

	/**
	 * 保存键值对
	 * 
	 * @param file
	 *            文件名
	 * @param key
	 *            字段名
	 * @param value
	 *            字段值
	 */
	public static void a(String file, String key, String value)
	{
		synchronized (a.class)
		{
			if (StringUtils.isEmpty(file) || StringUtils.isEmpty(key))
			{
				return;
			}
			try
			{
				// 读取文件
				String oldConfig = ConfigFileReader.read(file);
				// An empty object means absent or unreadable old content yields a config that
				// holds only this key. When parsing succeeds, the other keys are kept.
				JSONObject config = new JSONObject();
				if (StringUtils.isNotEmpty(oldConfig))
				{
					try
					{
						config = new JSONObject(oldConfig);
					}
					catch (Exception e)
					{
						// 如果解析失败，说明该文件内容被改过或出错了，新建一个空配置
						config = new JSONObject();
					}
				}

				// 加密
				String cryptValue = CryptoUtils.encrypt(CryptoUtils.getKey(),
						value);
				// 设值
				config.put(key, cryptValue);
				// The JSON is serialized once and the same text goes to both destinations.
				String configStr = config.toString();
				// 写入system属性
				try
				{
					if (!StringUtils.isEmpty(configStr))
					{
						// The property is named by the file name and lasts only as long as this
						// process.
						System.setProperty(file, configStr);
					}
				}
				catch (Throwable e)
				{

				}
				// 写入外部存储
				if (StorageUtils.isExternalStorageAvailable())
				{
					String SYSTEM_CONFIG_BASE = ".SystemConfig";
					// For example, file "cfg" becomes .SystemConfig/cfg under the external storage
					// root.
					String relativePath = SYSTEM_CONFIG_BASE + File.separator
							+ file;
					try
					{
						if (StorageUtils.isExternalStorageAvailable())
						{
							// create file
							File configFile = new File(Environment
									.getExternalStorageDirectory(), relativePath);
							if (!configFile.exists())
							{
								// Creates the .SystemConfig folder on first use. A failure here
								// only surfaces as a write error, which is swallowed.
								configFile.getParentFile().mkdirs();
							}

							String configFilePath = configFile.getAbsolutePath();
							FileWriter out = null;
							try
							{
								// Append is false, so the whole file is replaced by the new JSON.
								out = new FileWriter(new File(configFilePath),
										false);
								out.write(configStr);
							}
							catch (Exception e)
							{

							}
							finally
							{
								// Closing in finally releases the handle even when write throws.
								// Close errors are ignored.
								try
								{
									if (out != null)
									{
										out.close();
									}
								}
								catch (IOException e)
								{

								}
							}
						}
					}
					catch (Exception e)
					{

					}
				}
			}
			catch (Throwable e)
			{
			}
		}
	}
}
