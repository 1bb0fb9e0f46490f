/*
 * A static, process-wide cache maps keys to soft references of CachedReport, with a parallel table
 * recording when each key was last put. put generates or accepts a key and wraps the report, which
 * writes itself to "his<key>.crf" in the temp directory, then stamps the time. get returns the
 * in-memory cells, or deserializes the file once the soft reference has been cleared and re-puts
 * the result without writing again. remove drops both entries and the file; removecacheFiles
 * deletes every .crf file in the temp directory.
 */
package com.app.database;

import com.torvemex.util.AppConfig;
import com.torvemex.util.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 缓冲区管理的临时对象。 当执行的sql语句不同时，而是要查询的表或列条件不同，这样做可提高效率。
 * 对于相同的报表，点击分页时可提高效率。 缓冲区清理规则：1. 空报表数据，清理。2. 清理最老使用，隔段时间查找清理。
 */
public class ReportCache {

	/**
	 * Values are SoftReferences, so the garbage collector may drop report objects under memory
	 * pressure; the file on disk lets get restore them.
	 */
	private static Map reports = Collections.synchronizedMap(new HashMap());
	// 缓存
	private static Hashtable times = new Hashtable();
	/**
	 * Idle limit in minutes, read by callers through getTimeOut.
	 */
	private static int timeOut = 60; // 上次使用到现在，未操作时间。(最老限制分钟数)

	/**
	 * 取得最老使用时间，(分钟)
	 */
	public static int getTimeOut() {
		return timeOut;
	}

	/**
	 * 取得所有缓冲报表最后使用时间列表。
	 *
	 * @return Comparable & key
	 */
	public static Hashtable getTimes() {
		// Returns the live table itself, so changes made by callers alter the cache's own
		// timestamps.
		return times;
	}

	/**
	 * 当前缓冲着的所有报表对象。
	 *
	 * @return Map
	 */
	public static Map getReports() {
		return reports;
	}

	/**
	 * 创建一个Cache的key标识,要同步.
	 */
	public static synchronized String newCacheKey() {
		return AppConstants.generateID();
	}

	/**
	 * Example: key "A7" gives "hisA7.crf", and a null key gives "his1.crf".
	 */
	public static String getFileName(String cacheKey) {
		if (cacheKey == null) {
			cacheKey = "1";
		}
		StringBuffer buf = new StringBuffer();
		buf.append("his").append(cacheKey).append(".crf");
		return buf.toString();

	}

	/**
	 * 将报表数据对象放进缓冲区，生成一个在缓冲区里的key值返回。
	 *
	 * @param report
	 *            报表对象数据
	 *
	 * @return String 缓冲区的key值
	 */
	public static String put(Object report) {
		String cacheKey = newCacheKey();
		reports.put(cacheKey, new SoftReference(new CachedReport(report,
				getFileName(cacheKey), true)));
		times.put(cacheKey, new Date());
		return cacheKey;

	}

	/**
	 * The key is used as given; reusing an existing key replaces its entry and timestamp and
	 * targets the same file name.
	 */
	public static void put(String cacheKey, Object report, boolean asyn) {
		// cacheKey由外部逻辑指定
		reports.put(cacheKey, new SoftReference(new CachedReport(report,
				getFileName(cacheKey), asyn)));
		times.put(cacheKey, new Date());
	}

	/**
	 * Reserves a key with an empty reference. get on it finds the referent null, falls back to
	 * loading the key's file, and returns null if none exists.
	 */
	public static void putNULL(String cacheKey) {
		reports.put(cacheKey, new SoftReference(null));
		times.put(cacheKey, new Date());
	}

	public static void put(String cacheKey, Object report) {
		put(cacheKey, report, true);
	}

	/**
	 * 根据key从缓冲区构建相应的报表对象返回。若不存在则为null。
	 *
	 * @param cacheKey
	 *            缓冲区的key值
	 * @return Object 报表对象。
	 */
	public static Object get(String cacheKey) {
		SoftReference ref = (SoftReference) reports.get(cacheKey);
		if (ref == null) {
			return null;
		}
		CachedReport o = (CachedReport) ref.get();

		if (o != null) {
			return o.getCells();
		}
		// 已被回收，从文件重新加载
		Object obj = loadReport(cacheKey);
		if(obj!=null){
		   put(cacheKey, obj, false);
		}
		return obj;
	}

	/**
	 * Copies only while the source report is still in memory. cacheKeyDest goes to copyCached
	 * unchanged and is opened directly as the destination path, not mapped through getFileName.
	 */
	public static void copy(String cacheKeySrc, String cacheKeyDest) {
		SoftReference ref = (SoftReference) reports.get(cacheKeySrc);
		if (ref == null) {
			return;
		}
		CachedReport o = (CachedReport) ref.get();
		if (o == null) {
			return;
		}
		o.copyCached(cacheKeyDest);
	}

	// 从文件读取报表
	private static Object loadReport(String cacheKey) {
		String fullPath = new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(
				AppConfig.Max_TEMP_HOME).append(
				getFileName(cacheKey)).toString();
		File file = new File(fullPath);
		// A missing file, or any read or deserialization error (whose trace is printed), makes
		// this return null.
		if (file.exists() && file.isFile()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				Object obj = ois.readObject();
				ois.close();
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}

	/**
	 * 从缓冲区中移除相应的报表对象。
	 *
	 * @param cacheKey
	 *            指缓冲区的key标识。
	 */
	public static void remove(String cacheKey) {
		reports.remove(cacheKey);
		times.remove(cacheKey);
		try {
			String fullPath = new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH))
					.append(AppConfig.Max_TEMP_HOME).append(
							getFileName(cacheKey)).toString();
			File file = new File(fullPath);
			file.delete();
		} catch (Exception ex) {
		}
	}

	/**
	 * Deletes every .crf file in the temp directory, including those of keys still in the map.
	 * listFiles gives null when the directory is absent or unreadable.
	 */
	public static void removecacheFiles() {
		try {
			File dir = new File(new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(
					AppConfig.Max_TEMP_HOME).toString());
			File[] srcFiles = dir.listFiles();
			if (srcFiles == null)
				return;
			for (int i = 0; i < srcFiles.length; i++) {
				String fileName = srcFiles[i].getName();
				if (fileName.endsWith(".crf")) {
					srcFiles[i].delete();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * All state is static, so collecting any ReportCache instance deletes the cache files of the
	 * whole cache.
	 */
	@Override
	public void finalize() {
		removecacheFiles();
	}

}
