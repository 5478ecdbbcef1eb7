/*
 * Binds timed-sale events to list rows, each row showing a countdown either to the sale's start or
 * to its end, or an ended state. A background timer counts the seconds that pass, and getTime
 * corrects each stored offset by that count before it reaches a row's clock. getView picks a phase
 * from the start, end and day fields, rolling a passed end forward by whole days with doEventDay,
 * and records each counting row's views by event id. When a clock runs out, iClock.isEnd finds
 * those views by id and moves the row to its next phase. Clicks on the title, poster or button
 * report the position and a seconds value to the DoSelected callback.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Event;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.CustomDigitalClock;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimitBuyListviewAdapter extends MyBaseAdapter {
	/**
	 * Holder of the row bound last; each getView call overwrites it before use, and isEnd declares
	 * its own local holder instead.
	 */
	private ViewHold vh;
	private MyBitMapUtils myBUtils;
	private DoSelected doChecked;
	/**
	 * These three maps hold, per event id, the views of the row whose clock was last set up for
	 * that event; isEnd reads them when that clock runs out. Entries are added but never removed
	 * in this class.
	 */
	private HashMap<String, TextView> tvTimeTitleMap = new HashMap<String, TextView>();
	private HashMap<String, CustomDigitalClock> tvTimeMap = new HashMap<String, CustomDigitalClock>();
	private HashMap<String, Button> btnSureMap = new HashMap<String, Button>();
	/**
	 * Handed to every row clock through setCurrentTime and read by the click handlers; this class
	 * never writes to it itself.
	 */
	private HashMap<String, Long> secMap = new HashMap<String, Long>();
	/**
	 * Incremented on the timer's thread, reset to 0 by notifyDataSetChanged, and read by getTime.
	 */
	private long passSec = 0;
	/**
	 * Scheduled only in the constructor, so once unregisterDataSetObserver cancels it, passSec
	 * stops counting for good.
	 */
	Timer timer = new Timer();
	/**
	 * Counts whole seconds since the events arrived. The first tick comes one second after
	 * scheduling, then one tick per second.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			passSec++;
		}
	};

	public LimitBuyListviewAdapter(Context context, List<? extends BaseEntity> datas, DoSelected doChecked) {
		super(context, datas);
		this.doChecked = doChecked;
		passSec = 0;
		// From here passSec grows by one per second, so offsets passed through getTime shrink as
		// time goes by.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * New events carry offsets counted from their arrival, so the elapsed count starts again.
	 */
	@Override
	public void notifyDataSetChanged() {
		passSec = 0;
		super.notifyDataSetChanged();
	}

	/**
	 * The list lets go of its adapter when its screen is destroyed or it takes another adapter;
	 * the timer stops then.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		timer.cancel();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vh = null;
		// A new image loader is made for every bound row.
		myBUtils = new MyBitMapUtils();
		if (convertView == null) {
			// First binding of a row: views are looked up once and the holder kept as the row's
			// tag; both countdown views start hidden, so a row whose fields fail to parse shows no
			// countdown.
			convertView = mInflater.inflate(R.layout.view_item_event, null);
			vh = new ViewHold();
			vh.tvTime = (CustomDigitalClock) convertView.findViewById(R.timeSale.remainTime);
			vh.tvTimeTitle = (TextView) convertView.findViewById(R.id.tv_top1);
			vh.ivPoster = (ImageView) convertView.findViewById(R.id.iv_logo);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tvProvider = (TextView) convertView.findViewById(R.id.tv_title_provider);
			vh.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tvOldPrce = (TextView) convertView.findViewById(R.id.tv_old_price);
			vh.tvStoreNum = (TextView) convertView.findViewById(R.id.tv_store);
			vh.btnSure = (Button) convertView.findViewById(R.id.btn_enter);
			vh.tvStoreTitle = (TextView) convertView.findViewById(R.id.tv_store_title);
			// The clock carries its row's holder, for the clock callback.
			vh.tvTime.setTag(vh);
			vh.tvTimeTitle.setVisibility(View.INVISIBLE);
			vh.tvTime.setVisibility(View.INVISIBLE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		Event item = (Event) getItem(position);
		// The default label is restored on every bind because the ended branch replaces it.
		vh.btnSure.setText("限时抢购");
		// A recycled row may come from an ended event, which disabled it.
		vh.btnSure.setEnabled(true);
		vh.tvTitle.setEnabled(true);
		vh.ivPoster.setEnabled(true);
		try {
			// A start offset of 0 or more counts down to the start; otherwise an end offset of 0
			// or more counts down to the end; otherwise the event's days are rolled forward. A
			// parse failure of the start, end or day text lands in the catch, leaving the defaults
			// set above and any countdown state a recycled row already had.
			long startTime = Long.parseLong(item.getStartSec());
			if (startTime >= 0) {
				vh.tvTimeTitle.setVisibility(View.VISIBLE);
				vh.tvTime.setVisibility(View.VISIBLE);
				// Each countdown branch records the row's views under the event id so isEnd can
				// find them, and gives the clock the shared secMap.
				tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
				btnSureMap.put(item.getId(), vh.btnSure);
				vh.tvTimeTitle.setText("距开始还剩：");
				// With passSec at 5, a start offset of 200 reaches the clock as 195; an offset of
				// 0 reaches it as 5.
				vh.tvTime.setEndTime(getTime(startTime), true);
				vh.tvTime.setCustomClockListener(iClock, item.getId());
				vh.tvTime.setCurrentTime(secMap);
				tvTimeMap.put(item.getId(), vh.tvTime);
				vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
				vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_limit_buy3));
			} else {
				long endTime = Long.parseLong(item.getEndSec());
				if (endTime >= 0) {
					vh.tvTimeTitle.setVisibility(View.VISIBLE);
					vh.tvTime.setVisibility(View.VISIBLE);
					tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
					btnSureMap.put(item.getId(), vh.btnSure);
					vh.tvTimeTitle.setText("距结束还剩：");
					vh.tvTime.setEndTime(getTime(endTime), false);
					vh.tvTime.setCustomClockListener(iClock, item.getId());
					vh.tvTime.setCurrentTime(secMap);
					tvTimeMap.put(item.getId(), vh.tvTime);
					vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.white));
					vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_limit_buy_btn));
				} else {
					int eventDay = Integer.parseInt(item.getActyDay());
					// The raw end offset is rolled, not the getTime one. Example: end -100000 with
					// 3 days gives newDay 1, so both offsets move forward 2 days (172800 s); a
					// start of -110000 becomes 62800 and the row counts down to the start.
					int newDay = doEventDay(endTime, eventDay);
					long newStartTime = getTime(startTime + (eventDay - newDay) * 24 * 3600);
					long newEndTime = getTime(endTime + (eventDay - newDay) * 24 * 3600);
					// A rolled start of exactly 0, or a rolled end of 0 or less, falls to the
					// ended branch, which records nothing in the maps.
					if (newStartTime > 0) {
						vh.tvTimeTitle.setVisibility(View.VISIBLE);
						vh.tvTime.setVisibility(View.VISIBLE);
						tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
						btnSureMap.put(item.getId(), vh.btnSure);
						vh.tvTimeTitle.setText("距开始还剩：");
						vh.tvTime.setEndTime(newStartTime, true);
						vh.tvTime.setCustomClockListener(iClock, item.getId());
						vh.tvTime.setCurrentTime(secMap);
						tvTimeMap.put(item.getId(), vh.tvTime);
						vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
						vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_limit_buy3));
					} else if (newStartTime < 0 && newEndTime > 0) {
						vh.tvTimeTitle.setVisibility(View.VISIBLE);
						vh.tvTime.setVisibility(View.VISIBLE);
						tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
						btnSureMap.put(item.getId(), vh.btnSure);
						vh.tvTimeTitle.setText("距结束还剩：");
						vh.tvTime.setEndTime(newEndTime, false);
						vh.tvTime.setCustomClockListener(iClock, item.getId());
						vh.tvTime.setCurrentTime(secMap);
						tvTimeMap.put(item.getId(), vh.tvTime);
						vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.white));
						vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_limit_buy_btn));
					} else {
						vh.tvTimeTitle.setVisibility(View.INVISIBLE);
						vh.tvTime.setVisibility(View.INVISIBLE);
						vh.btnSure.setText("抢购结束");
						vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
						vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_limit_buy3));
						vh.btnSure.setEnabled(false);
						vh.tvTitle.setEnabled(false);
						vh.ivPoster.setEnabled(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same handler is set on the title, poster and button. The position is captured per
		// bind and the item is fetched again on each click. An empty start gives 0.
		vh.tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Event items = (Event) getItem(position);
				if (secMap.get(items.getId()) != null) {
					doChecked.doChecked(position, secMap.get(items.getId()));
				} else {
					doChecked.doChecked(position, StringUtils.isNullOrEmpty(items.getStartSec()) ? 0 : Long.parseLong(items.getStartSec()));
				}
			}
		});
		vh.ivPoster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Event items = (Event) getItem(position);
				if (secMap.get(items.getId()) != null) {
					doChecked.doChecked(position, secMap.get(items.getId()));
				} else {
					doChecked.doChecked(position, StringUtils.isNullOrEmpty(items.getStartSec()) ? 0 : Long.parseLong(items.getStartSec()));
				}
			}
		});
		vh.btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Event items = (Event) getItem(position);
				if (secMap.get(items.getId()) != null) {
					doChecked.doChecked(position, secMap.get(items.getId()));
				} else {
					doChecked.doChecked(position, StringUtils.isNullOrEmpty(items.getStartSec()) ? 0 : Long.parseLong(items.getStartSec()));
				}
			}
		});
		// Only the first of a comma-separated list is loaded, so "a.jpg,b.jpg" loads a.jpg; an
		// empty URL leaves the poster as it was.
		if (!StringUtils.isNullOrEmpty(item.getImgUrl())) {
			String[] urls = item.getImgUrl().split(",");
			myBUtils.loadImage(mContext, vh.ivPoster, urls[0], true, false, false);
		}
		vh.tvTitle.setText(item.getProductName());
		vh.tvProvider.setText(item.getShopname());
		vh.tvPrice.setText(item.getSpePrice() + "元/台");
		vh.tvStoreNum.setText("剩余数量：" + item.getSurplusNum() + " 台");
		vh.tvStoreTitle.setText("抢货价");
		vh.tvOldPrce.setText("￥：" + item.getOriPrice());
		// setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing is switched
		// back on in the next line.
		vh.tvOldPrce.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		vh.tvOldPrce.getPaint().setAntiAlias(true);
		return convertView;
	}

	/**
	 * One listener shared by all row clocks; each clock is given it together with its event id,
	 * and that id comes back as clockId.
	 */
	public CustomDigitalClock.ICustomClock iClock = new CustomDigitalClock.ICustomClock() {

		@Override
		public boolean isEnd(boolean isEnd, String clockId, boolean isStartOrEnd) {
			// The ended clock's own row holder: the maps give back its own views, and the row
			// bound last keeps its holder.
			ViewHold vh = (ViewHold) tvTimeMap.get(clockId).getTag();
			// Every place in this class that sets this listener also puts that clock in tvTimeMap
			// under the same id; the holder's countdown and button fields are then refreshed from
			// the maps.
			vh.tvTime = tvTimeMap.get(clockId);
			vh.tvTimeTitle = tvTimeTitleMap.get(clockId);
			vh.btnSure = btnSureMap.get(clockId);
			Event item = null;
			// Linear search by id; if the event is no longer in the data, nothing on the row
			// changes.
			for (int i = 0; i < mDatas.size(); i++) {
				Event items = (Event) mDatas.get(i);
				if (items.getId().equals(clockId)) {
					item = items;
					break;
				}
			}
			if (item != null) {

				// True matches the start countdowns, which this class sets with true in
				// setEndTime: the row switches to counting down to the end, using the end offset
				// corrected by getTime.
				if (isStartOrEnd) {
					vh.tvTimeTitle.setText("距结束还剩：");
					vh.tvTime.setCustomClockListener(iClock, item.getId());
					vh.tvTime.setEndTime(getTime(Long.parseLong(item.getEndSec())), false);
					vh.tvTime.setCurrentTime(secMap);
					tvTimeMap.put(item.getId(), vh.tvTime);
					tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
					btnSureMap.put(item.getId(), vh.btnSure);
				} else {
					// After an end countdown, a positive corrected end with days remaining starts
					// the next start countdown.
					long endSec = getTime(Long.parseLong(item.getEndSec()));
					int actyDay = Integer.parseInt(item.getActyDay());
					if (endSec > 0 && actyDay > 0) {
						long startTime = getTime(86400 - StringUtils.getSecByTwoTimeMinus("00:00:00", item.getStartTime()));
						vh.tvTimeTitle.setText("距开始还剩：");
						vh.tvTime.setCustomClockListener(iClock, item.getId());
						vh.tvTime.setEndTime(startTime, true);
						vh.tvTime.setCurrentTime(secMap);
						tvTimeMap.put(item.getId(), vh.tvTime);
						tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
						btnSureMap.put(item.getId(), vh.btnSure);
						vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
						vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_limit_buy3));
					} else if (endSec < 0) {
						int num = doEventDay(endSec, actyDay);
						if (num >= 0) {
							long startTime = getTime(86400 - StringUtils.getSecByTwoTimeMinus("00:00:00", item.getStartTime()));
							vh.tvTimeTitle.setText("距开始还剩：");
							vh.tvTime.setCustomClockListener(iClock, item.getId());
							vh.tvTime.setEndTime(startTime, true);
							vh.tvTime.setCurrentTime(secMap);
							tvTimeMap.put(item.getId(), vh.tvTime);
							tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
							btnSureMap.put(item.getId(), vh.btnSure);
							vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
							vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_limit_buy3));
						} else {
							vh.tvTimeTitle.setVisibility(View.INVISIBLE);
							vh.tvTime.setVisibility(View.INVISIBLE);
							vh.btnSure.setText("抢购结束");
							vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.white));
							vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_limit_buy_btn));
							vh.btnSure.setEnabled(false);
							vh.tvTitle.setEnabled(false);
							vh.ivPoster.setEnabled(false);
						}

					} else {
						// An end offset of exactly 0, or a positive one with no days left, ends
						// the sale.
						vh.tvTimeTitle.setVisibility(View.INVISIBLE);
						vh.tvTime.setVisibility(View.INVISIBLE);
						vh.btnSure.setText("抢购结束");
						vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.white));
						vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_limit_buy_btn));
						vh.btnSure.setEnabled(false);
						vh.tvTitle.setEnabled(false);
						vh.ivPoster.setEnabled(false);
					}
				}
			}
			// Always returns false, whichever branch ran.
			return false;

		}

	};

	/**
	 * One per inflated row, stored as the tag of both the row and its clock and reused on every
	 * later bind of that row.
	 */
	class ViewHold {
		TextView tvTimeTitle;
		CustomDigitalClock tvTime;
		ImageView ivPoster;
		TextView tvTitle;
		TextView tvProvider;
		TextView tvOldPrce;
		TextView tvPrice;
		TextView tvStoreNum;
		TextView tvStoreTitle;
		Button btnSure;

	}

	private long getTime(long currentSec) {
		// Positive offsets lose the elapsed seconds, the rest gain them: with passSec 20, 300
		// gives 280, -300 gives -280 and 0 gives 20.
		return currentSec > 0 ? currentSec - passSec : passSec + currentSec;
	}

	/**
	 * sec is the secMap value for the item's id when present, otherwise its start seconds.
	 */
	public interface DoSelected {
		void doChecked(int position, long sec);
	}

	// Rolls a non-positive end offset forward one day at a time, counting down the remaining event days
	private int doEventDay(long sec, int day) {
		// A positive sec returns day unchanged; sec 0 always steps once (0 with 2 days gives 1); a
		// negative sec steps while day is not 0. Example: -100000 with 3 days steps to -13600 with
		// 2, then 72800 with 1, and returns 1.
		if ((sec >= 0 || day != 0) && sec <= 0) {
			long nextDaySec = sec + (24 * 3600);
			day = doEventDay(nextDaySec, day - 1);
		}
		return day;
	}
}
