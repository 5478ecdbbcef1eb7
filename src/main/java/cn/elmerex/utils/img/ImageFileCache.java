/*
 * Keeps downloaded image bytes on the SD card, one file per URL, in the directory formed from
 * PhoneService.getSDCardPath() plus Constants.FILE_PATH. saveImage writes the bytes, getImage
 * reads them back whole, and delAll removes every cache file. All three derive the path in the
 * same way, so a given URL always maps to the same file name. I/O errors are printed and turn into
 * a null result or a skipped write.
 */
package cn.elmerex.utils.img;

import cn.elmerex.base.Constants;
import cn.elmerex.utils.PhoneService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的SD卡缓存，目录为SD卡下的Constants.FILE_PATH，每个地址一个文件
 */
public class ImageFileCache {

	/**
	 * delAll deletes only files ending in this suffix, so other files in the same directory are
	 * left alone.
	 */
	private static final String CACHE_SUFFIX = ".cach";

	/**
	 * 读取缓存的图片数据，没有缓存时返回null
	 */
	public byte[] getImage(String url) {
		File file = new File(getDirectory(), convertUrlToFileName(url));
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存图片数据到缓存，SD卡不可用时不保存
	 */
	public void saveImage(String url, byte[] data) {
		// Returns before touching the file system when no card is present, so the next lookup for
		// this URL is simply a miss again.
		if (!PhoneService.isExistSDCard()) {
			return;
		}
		File dir = new File(getDirectory());
		if (!dir.exists()) {
			// mkdirs also creates missing parent directories; its result is not checked, so a
			// failure only shows up as the IOException caught below.
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, convertUrlToFileName(url)));
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除全部缓存图片
	 */
	public void delAll() {
		File[] files = new File(getDirectory()).listFiles();
		// listFiles returns null when the directory does not exist or cannot be read, so in that
		// case there is nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(CACHE_SUFFIX)) {
				file.delete();
			}
		}
	}

	private String convertUrlToFileName(String url) {
		// The name is the URL's String hash in hex plus the suffix, e.g. a hash of 255 gives
		// "ff.cach"; negative hashes print as eight hex digits because toHexString treats the int
		// as unsigned.
		return Integer.toHexString(url.hashCode()) + CACHE_SUFFIX;
	}

	private String getDirectory() {
		return PhoneService.getSDCardPath() + Constants.FILE_PATH;
	}
}
