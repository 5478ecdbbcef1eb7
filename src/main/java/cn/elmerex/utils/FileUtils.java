/*
 * Reads bundled asset files as text: readFile opens an asset stream and readTextFile drains any
 * stream into a UTF-8 String and then closes it. Both catch IOException, print it, and return null
 * or an empty string instead of throwing.
 */
package cn.elmerex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取工具
 */
public class FileUtils {

	/**
	 * 打开assets目录下的文件
	 * 
	 * @param context
	 * @param fileName assets下的路径，如"html/pricechart.html"
	 * @return 文件流，打开失败时为null
	 */
	public static InputStream readFile(Context context, String fileName) {
		try {
			// The caller owns the returned stream; passing it to readTextFile closes it.
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按utf-8读出流中的全部文字，并关闭流
	 */
	public static String readTextFile(InputStream is) {
		// Precondition: is must be non-null, so check readFile's result before passing it in.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// Decoding happens once, after all bytes are collected, so a multibyte character split
			// across two 1024-byte reads still decodes correctly.
			return bos.toString("utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
