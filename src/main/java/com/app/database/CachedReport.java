/*
 * Holds a report object in memory. When it is built asynchronously, it also serializes the report
 * on a background thread to a file named by fileName, under the configured web path plus temp
 * home. A copy request records a destination path. If the write has finished, the copy happens at
 * once; otherwise the writer thread copies after writing. The written and copyRequested flags are
 * the state shared between the caller and that thread.
 */
package com.app.database;

import com.torvemex.util.AppConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * 包含完整报表信息的缓冲对象。
 */
public class CachedReport {

	private String fileName;

	private Object cells;
	
	private boolean written = false; // 是否已经写入
	private String copyPath = null; // 复制的目标文件
	private boolean copyRequested = false; // 当还未保存就被请求复制

	/**
	 * 默认不启动
	 */
	public CachedReport() {

	}

	/**
	 * With asyn false, the report is taken to be on disk already, as ReportCache does for data it
	 * has just read back from its file, so no thread starts and any copy runs immediately.
	 */
	public CachedReport(Object report, String cacheKey, boolean asyn) {
		cells = report;
		fileName = cacheKey;
		if (asyn) {
			this.written = false;
			new CachedWriterThread(this).start();
		} else {
			this.written = true;
		}

	}

	public Object getCells() {
		return cells;
	}

	public void finalize() {
		this.cells = null;
	}
	
	/**
	 * Streams the cached file to copyPath in 4096-byte chunks. The source path joins web path,
	 * temp home and fileName with no separator added, and any failure is swallowed, so a missing
	 * source simply yields no copy.
	 */
	private void copyFile() {
		try {
			//	复制到新名字
		    byte[] buf=new byte[4096];
			String srcFile=new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(
			AppConfig.Max_TEMP_HOME).append( this.fileName).toString();		
			FileInputStream fis=new FileInputStream(srcFile);
		    FileOutputStream fos=new FileOutputStream(this.copyPath);
		    
		    int rc;
		    while ((rc = fis.read(buf)) != -1) { 
	            fos.write(buf, 0, rc); 
	        } 
		    fis.close();
		    fos.close();
		}catch (Exception ex){}

	}

	public void copyCached(String newName) {
		this.copyPath = newName;
		// A null name clears a pending request, so the writer thread will not copy afterwards.
		this.copyRequested = (copyPath != null);
		if(!written){
		   return;
		}
		copyFile();

	}

	// 保存报表对象到临时空间
	static class CachedWriterThread extends Thread {
		final CachedReport report;
		/**
		 * written is set only after the stream is flushed and closed, so the copy that follows
		 * reads a complete file.
		 */
		private void writeReport(Object cells) {
			String fullPath = new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH))
					.append(AppConfig.Max_TEMP_HOME).append(report.fileName).toString();
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(fullPath));
				oos.writeObject(cells);
				oos.flush();
				oos.close();
				this.report.written = true;
				if(this.report.copyRequested){
				   this.report.copyFile();
				}

			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (oos != null)
						oos.close();
				} catch (Exception ex) {
				}
			}
		}
						
		CachedWriterThread(CachedReport report) {
			this.report = report;
		}

		public void run() {
			// Null cells write nothing and leave written false, so a pending copy never runs.
			if (report.cells == null)
				return;
			writeReport(report.cells);

		}
	}
}
