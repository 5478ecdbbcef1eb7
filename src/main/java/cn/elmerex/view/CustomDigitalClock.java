/*
 * A view that shows a countdown in seconds as spaced "H H : M M : S S" text and reports when it
 * runs out. setEndTime sets the total seconds and resets the elapsed count. While the view is
 * attached, a Timer adds one to passSec each second on its own thread. A main-thread ticker,
 * aligned to whole seconds of uptime, subtracts passSec from endTime and paints the result. With a
 * listener set, it records the remaining seconds under clockId in a shared map and calls the
 * listener once the count reaches zero or below.
 */
package cn.elmerex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class CustomDigitalClock extends DigitalClock {
	Calendar mCalendar;
	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;

	private String mFormat;
	private Handler mHandler;
	private Runnable mTicker;
	private boolean mTickerStopped = false;
	private long endTime;
	// Remaining seconds keyed by clock id; setCurrentTime replaces it wholesale, after which
	// writes go into the caller's map.
	private Map<String, Long> currentTimeMap = new HashMap<String, Long>();
	private String clockId; // 计时器id
	private boolean isStartOrEnd;

	public CustomDigitalClock(Context context) {
		super(context);

		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);

		initClock(context);
	}

	// The observer is only created here; it is registered on attach and unregistered on detach.
	private void initClock(Context context) {

		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		mFormatChangeObserver = new FormatChangeObserver();
		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		// The observer watches all of Settings.System, including descendants, to recompute the
		// 12/24-hour format while the clock is attached.
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		// A row attached again gets a new timer and task, as a TimerTask can be scheduled once.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// 每秒累加已过秒数
				passSec = passSec + 1;
			}
		};
		// The first increment comes one second after attach; passSec is written on the Timer
		// thread and read by the main-thread ticker.
		timer.schedule(task, 1000, 1000); // timeTask

		mHandler = new Handler();

		/**
		 * requests a callback on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				
				// Example: endTime 90 after 30 ticks gives 60, painted as "0 1 : 0 0 : 0 0".
				long distanceTime = endTime - passSec;
				if (iClock != null) {
					if (distanceTime < 0) {

					} else {
						currentTimeMap.put(clockId, distanceTime);
					}
				}
				// At exactly zero, zeros are shown and the listener is told the countdown ended.
				// The clock keeps ticking, so a listener may set a new end time, and the negative
				// branch below notifies again on every later tick.
				if (distanceTime == 0) {

					String return_time = "0 0 : 0 0 : 0 0";
					formatText(return_time);
					// This calls DigitalClock's own detach directly, not the override below, so
					// the observer, ticker and timer of this class keep running.
					CustomDigitalClock.super.onDetachedFromWindow();

					if (iClock != null) {
						// 已结束
						iClock.isEnd(true, clockId, isStartOrEnd);
					}

				} else if (distanceTime < 0) { // 超时
					String return_time = "0 0 : 0 0 : 0 0";
					formatText(return_time);
					if (iClock != null) {
						// 已结束
						iClock.isEnd(true, clockId, isStartOrEnd);
					}

				} else { // 未结束
					String return_time = dealTime(distanceTime);
					formatText(return_time);
				}

				invalidate();
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next whole second of uptime: now 12345 ms gives 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// Running once at once paints the remaining time before the first second passes.
		mTicker.run();
	}

	/**
	 * 
	 * @param time
	 *            剩余时间秒
	 * @return 0 0 : 0 0 : 0 0
	 */
	public static String dealTime(long time) {
		StringBuffer returnString = new StringBuffer();

		long day = time / (24 * 60 * 60);
		long hour = (time % (24 * 60 * 60) / (60 * 60));
		long minute = (time % (60 * 60) / (60));
		long second = time % (60);

		String hoursStr = timeStrFormat(String.valueOf(day * 24 + hour));
		String minutesStr = timeStrFormat(String.valueOf(minute));
		String secondStr = timeStrFormat(String.valueOf(second));

		returnString.append(hoursStr).append(" : ").append(minutesStr)
				.append(" : ").append(secondStr);

		return returnString.toString();
	}

	// "7" becomes "0 7" and "25" becomes "2 5"; three or more digits, such as 100 hours, are
	// returned unchanged and make the text longer.
	private static String timeStrFormat(String timeStr) {

		switch (timeStr.length()) {
		case 1:
			timeStr = "0 " + timeStr;
			break;
		case 2:
			timeStr = timeStr.substring(0, 1) + " "
					+ timeStr.substring(1, 2);
			break;

		default:
			break;
		}

		return timeStr;
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	// The offsets assume the 15-character layout: digits at 0, 2, 6, 8, 12 and 14 get a black
	// background, and the colons at 4 and 10 get black text. A longer hour field shifts the text
	// out from under these spans.
	private void formatText(String value) {
		SpannableString msp = new SpannableString(value);
		msp.setSpan(new BackgroundColorSpan(Color.BLACK), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(Color.BLACK), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.BLACK), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		msp.setSpan(new BackgroundColorSpan(Color.BLACK), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(Color.BLACK), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		msp.setSpan(new BackgroundColorSpan(Color.BLACK), 12, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(Color.BLACK), 14, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		setText(msp);
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// What the attach started stops here, and the next attach starts it again.
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
		mHandler.removeCallbacks(mTicker);
		// The timer exists here because every attach creates one.
		timer.cancel();
	}

	private TimerTask task;

	private Timer timer = null;
	private long passSec = 0;

	// Repeats the ticker's per-tick logic for messages with what 1, without invalidating or
	// scheduling a next run; other codes are ignored.
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新界面
			case 1:
				long distanceTime = endTime - passSec;
				if (iClock != null) {
					if (distanceTime < 0) {

					} else {
						currentTimeMap.put(clockId, distanceTime);
					}
				}

				if (distanceTime == 0) {
					String return_time = "0 0 : 0 0 : 0 0";
					formatText(return_time);
					CustomDigitalClock.super.onDetachedFromWindow();

					if (iClock != null) {
						// 已结束
						iClock.isEnd(true, clockId, isStartOrEnd);
					}

				} else if (distanceTime < 0) { // 超时
					String return_time = "0 0 : 0 0 : 0 0";
					formatText(return_time);
					if (iClock != null) {
						// 已结束
						iClock.isEnd(true, clockId, isStartOrEnd);
					}

				} else { // 未结束
					String return_time = dealTime(distanceTime);
					formatText(return_time);
				}
				break;

			default:
				break;
			}
		};
	};

	// Counting restarts from zero, so setEndTime(120, ...) followed by 30 ticks shows 90 seconds
	// left. White, fake-bold text shows through the black backgrounds that formatText sets.
	public void setEndTime(long endTime, boolean isStartOrEnd) {
		this.isStartOrEnd = isStartOrEnd;
		this.endTime = endTime;
		passSec = 0;

		setTextColor(Color.WHITE);
		TextPaint tp = getPaint();
		tp.setFakeBoldText(true);

	}

	/**
	 * 替换剩余时间集合
	 * 
	 * @param secMap
	 *            key 计时器id, value 剩余时间 秒
	 */
	public Map<String, Long> setCurrentTime(Map<String, Long> secMap) {
		currentTimeMap = secMap;
		// Returns the same map it was given.
		return secMap;
	}

	public Map<String, Long> getCurrentTime() {
		return currentTimeMap;
	}

	/*
	 * 24小时格式
	 */
	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	// Chooses the 12- or 24-hour pattern from the system setting; runs at init and on every change
	// the observer sees.
	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	// 自定义接口
	public interface ICustomClock {

		public boolean isEnd(boolean isEnd, String id, boolean isStartOrEnd);

	}

	// Without a listener the remaining-time map is not written, though the countdown still paints.
	public void setCustomClockListener(ICustomClock clockListener,
			String clockId) {

		iClock = clockListener;
		this.clockId = clockId;
	}

	private ICustomClock iClock;

	// 提醒监听器
	public interface ClockListener {

		public void timeEnd();

		public void remainFiveMinutes();
	}

}
