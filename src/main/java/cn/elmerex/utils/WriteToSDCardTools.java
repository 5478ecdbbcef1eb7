/*
 * Appends error text to a per-day log file under the external storage root, and does nothing when
 * storage is not mounted. The folder is the storage path plus Constants.SYS_LOG_CACHE, and the
 * file is named year_month_day_error.txt.
 */
package cn.elmerex.utils;

import cn.elmerex.base.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 *
 * 写入日志到SD卡中
 *
 */
public class WriteToSDCardTools {
    private static String strPath = Constants.SYS_LOG_CACHE;
    
    /**
     * 系统异常写入sdcard
     */
	public static void WriteExceptionToSDCard(String info){
		if (PhoneService.isExistSDCard()){
			String filePath = PhoneService.getSDCardPath() + strPath;
			String fileName = getCurrentDate() + "_error.txt";
			FileWriter write = null;
			//如果文件夹不存在则创建文件夹
			try {
				File path = new File(filePath);
				if(!path.exists()){
					// The mkdirs result is not checked; if the folder still does not exist,
					// createNewFile throws an IOException that is caught below.
					path.mkdirs();
				}
				File file = new File(filePath + File.separator + fileName);
				if(!file.exists()){
					file.createNewFile();
				}
				//写入数据
				write = new FileWriter(file, true);
				// The writer appends, so one day's entries accumulate in one file, each written as
				// CRLF, date-time, CRLF, then the text.
				write.write("\r\n" + getCurrentDate() + "-" + getTime() + "\r\n" + new String(info.getBytes(), "utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (write != null) {
					try {
						write.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    /**
     * 取现在系统的日期
     * @return
     */
	private static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
     * 取现在系统的时间点
     * @return
     */
	private static String getTime() {
		Calendar c = Calendar.getInstance();
		// Hour and minute are not zero-padded, so 9:05 prints as 9:5.
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}
	
}
