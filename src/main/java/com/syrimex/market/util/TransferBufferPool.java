/*
 * Lazily creates one shared Volley ByteArrayPool whose size limit comes from the memory size
 * configuration, and returns that instance on later calls.
 */
package com.syrimex.market.util;

import com.syrimex.market.AppInitializer;

/**
 * 下载上传使用的 Buffer Pool。
 *
 */
public final class TransferBufferPool {

	/** 缓冲池单例。 */
	private static volatile com.android.volley.toolbox.ByteArrayPool pool;

	/**
	 * 初始化并获得默认的下载上传使用的Buffer池，Pool的大小由 {@link AppInitializer#memorySizeType 内存尺寸类型} 配置决定。
	 *
	 * @return 创建或已创建的Buffer池。
	 */
	public static com.android.volley.toolbox.ByteArrayPool getPool() {
		if (pool == null) {
			synchronized (com.android.volley.toolbox.ByteArrayPool.class) {
				String size = AppInitializer.memorySizeType.getConfig("default_transfer_buffer_size");
				// parseInt throws if the configured value is missing or not a number, and pool
				// then stays null.
				pool = new com.android.volley.toolbox.ByteArrayPool(Integer.parseInt(size));
			}
		}
		return pool;
	}
}
