package com.ralreno.oncon.api.core.util.fastdfs;

import android.content.Context;

/** Gives the FastDFS client for a transport; HTTP is the only one. */
public class FastdfsFactory {
	public enum NetworkType { HTTP }

	public static FastdfsHttp create(Context context, NetworkType type) {
		return new FastdfsHttp();
	}
}
