/*
 * Loads network images into ImageViews through three tiers: MyApplication's
 * getPhotoOriginal/setPhotoOriginal store, then the ImageFileCache on the SD card, then an HTTP
 * download that is also saved to the card. addTask checks memory on the calling thread and runs
 * the file and network work on a shared pool of three threads. It posts the decoded Bitmap back to
 * the main thread, where the Bitmap is stored in memory and shown only if the view still wants
 * that URL. width and height are fixed per instance and control how far decode shrinks each image.
 */
package cn.elmerex.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.elmerex.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先取内存缓存（MyApplication），再取SD卡缓存（ImageFileCache），最后下载
 */
public class LoadImage {

	/** 图片下载使用自己的线程，不占用接口请求的AsyncTask */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so posted work can touch views and MyApplication's photo store
	 * from the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MyApplication mApplication;
	private int width;
	private int height;

	/**
	 * @param width 目标宽度，为0时不缩小
	 * @param height 目标高度，为0时不缩小
	 */
	public LoadImage(Context context, int width, int height) {
		// Taken from the application context, so the store outlives the Activity that built this
		// loader; the cast requires the application class to be MyApplication.
		this.mApplication = (MyApplication) context.getApplicationContext();
		this.width = width;
		this.height = height;
	}

	/**
	 * 加载url的图片到imageView；列表复用的imageView只显示最后一次请求的图片
	 */
	public void addTask(final String url, final ImageView imageView) {
		// The tag records the latest URL asked of this view; the main-thread callback compares
		// against it, so a recycled row never shows a late image for its earlier URL.
		imageView.setTag(url);
		Bitmap bitmap = mApplication.getPhotoOriginal(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the previous picture, so a reused row stays blank rather than showing an old
		// image while it loads.
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				// When the download or decode fails nothing is posted, so the view stays blank and
				// nothing goes into the memory store.
				if (bmp == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						// Stored even when the view has moved on to another URL, so the next
						// request for this URL is served without any file or network work.
						mApplication.setPhotoOriginal(url, bmp);
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		ImageFileCache fileCache = new ImageFileCache();
		byte[] data = fileCache.getImage(url);
		if (data == null) {
			data = download(url);
			if (data == null) {
				return null;
			}
			// Only freshly downloaded bytes are written; bytes that came from the file cache are
			// not saved again.
			fileCache.saveImage(url, data);
		}
		return decode(data);
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s per read; either timeout throws and ends in the null return
			// below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 yields null, so nothing is cached for that URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			// Catches Exception rather than only IOException, so a URL that does not open an HTTP
			// connection, which fails the cast, also ends as null.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 按目标宽高计算缩小倍数后解码
	 */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Both targets must be positive; if either is 0, the image decodes at full size.
		if (width > 0 && height > 0) {
			// The first pass only fills outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			// Doubles sampleSize while one more halving would still keep both sides at or above
			// the target; e.g. a 1000x800 image with target 200x200: 500x400 passes (2), 250x200
			// passes (4), 125x100 fails, so sampleSize is 4 and the result is 250x200.
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
