/*
 * Shows sale events as rows with poster, prices, stock and either a CustomDigitalClock given an
 * end time or a white-text button, and reports clicks on title, poster or button to a DoSelected
 * callback. A Timer started in the constructor counts seconds into passSec, and getTime subtracts
 * that count from each event's start offset, so a row bound later gets a shorter wait. For waiting
 * rows, getView records the clock, title and button in maps keyed by event id, and iClock reads
 * them when a clock calls isEnd. The timer is cancelled when an observer unregisters.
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

public class SeckillingListviewAdapter extends MyBaseAdapter {
	/**
	 * The three view maps hold the views last bound for each event id; a recycled view can stay
	 * listed under an earlier event's id as well.
	 */
	private HashMap<String, TextView> tvTimeTitleMap = new HashMap<String, TextView>();
	private HashMap<String, CustomDigitalClock> tvTimeMap = new HashMap<String, CustomDigitalClock>();
	private HashMap<String, Button> btnSureMap = new HashMap<String, Button>();
	private HashMap<String, Long> secMap = new HashMap<String, Long>();
	
	private ViewHold vh;
	private MyBitMapUtils myBUtils;
	/**
	 * Seconds counted by task since construction or the last notifyDataSetChanged. It is written
	 * on the timer's own thread and read on the thread that binds rows.
	 */
	private long passSec = 0;
	private Timer timer = new Timer();
	private DoSelected doChecked;
	private TimerTask task = new TimerTask() {
		public void run() {
			passSec++;
		}
	};


	public SeckillingListviewAdapter(Context context, List<? extends BaseEntity> datas, DoSelected doChecked) {
		super(context, datas);
		this.doChecked= doChecked;
		passSec = 0;
		// The first tick comes after one second and then once a second, so passSec stays 0 for
		// about the first second.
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
		// A cancelled Timer cannot schedule again, so counting stops for good even if the adapter
		// is registered with a list once more.
		timer.cancel();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vh = null;
		MyBitMapUtils myBUtils = new MyBitMapUtils();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_sec_kill, null);
			vh = new ViewHold();
			vh.tvTime = (CustomDigitalClock) convertView.findViewById(R.id.remainTime);
			vh.tvTimeTitle = (TextView) convertView.findViewById(R.id.tv_top1);

			vh.ivPoster = (ImageView) convertView.findViewById(R.id.iv_logo);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tvProvider = (TextView) convertView.findViewById(R.id.tv_title_provider);
			vh.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tvOldPrce = (TextView) convertView.findViewById(R.id.tv_old_price);
			vh.tvStoreNum = (TextView) convertView.findViewById(R.id.tv_store);
			vh.btnSure = (Button) convertView.findViewById(R.id.btn_enter);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		final Event item = (Event) getItem(position);
		
		// Status "5" hides the clock and title and gives the button the black-text style, whatever
		// the start time.
		if ("5".equals(item.getStatus())) {
			vh.tvTimeTitle.setVisibility(View.INVISIBLE);
			vh.tvTime.setVisibility(View.INVISIBLE);
			vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
			vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_unsec_kill_btn));
		} else {
			// An empty start time counts as 0, a sale already started. Throws
			// NumberFormatException if startSec is not a whole number.
			long startTime = StringUtils.isNullOrEmpty(item.getStartSec()) ? 0 : Long.parseLong(item.getStartSec());
			// A positive offset means waiting: the row's views are registered under the event id,
			// the clock gets the offset shortened by passSec, and the button gets the black-text
			// style. Zero or less shows the white-text button and hides the clock. For startSec
			// 120 bound after 30 seconds, the clock gets 90.
			if (startTime > 0) {
				tvTimeTitleMap.put(item.getId(), vh.tvTimeTitle);
				btnSureMap.put(item.getId(), vh.btnSure);
				vh.tvTimeTitle.setVisibility(View.VISIBLE);
				vh.tvTime.setVisibility(View.VISIBLE);
				vh.tvTime.setEndTime(getTime(startTime), false);
				// Passing the id lets iClock find this row's views in the maps when the clock
				// ends.
				vh.tvTime.setCustomClockListener(iClock, item.getId());
				vh.tvTime.setCurrentTime(secMap);
				tvTimeMap.put(item.getId(), vh.tvTime);
				vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.txt_black));
				vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_unsec_kill_btn));
			} else {
				vh.tvTimeTitle.setVisibility(View.INVISIBLE);
				vh.tvTime.setVisibility(View.INVISIBLE);
				vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.white));
				vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_sec_kill_btn));
			}
		}
		// Title, poster and button share one action. secMap is handed to every clock, but this
		// class never puts into it. Without an entry for the id, startSec is parsed instead, an
		// empty one giving 0.
		vh.tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (secMap.get(((Event) getItem(position)).getId()) != null) {
					doChecked.doChecked(position,secMap.get(((Event) getItem(position)).getId()));
				} else {
					doChecked.doChecked(position,StringUtils.isNullOrEmpty(((Event) getItem(position)).getStartSec()) ? 0 : Long.parseLong(((Event) getItem(position)).getStartSec()));
				}
			}
		});
		vh.ivPoster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (secMap.get(((Event) getItem(position)).getId()) != null) {
					doChecked.doChecked(position,secMap.get(((Event) getItem(position)).getId()));
				} else {
					doChecked.doChecked(position,StringUtils.isNullOrEmpty(((Event) getItem(position)).getStartSec()) ? 0 : Long.parseLong(((Event) getItem(position)).getStartSec()));
				}
			}
		});
		vh.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (secMap.get(((Event) getItem(position)).getId()) != null) {
					doChecked.doChecked(position,secMap.get(((Event) getItem(position)).getId()));
				} else {
					doChecked.doChecked(position,StringUtils.isNullOrEmpty(((Event) getItem(position)).getStartSec()) ? 0 : Long.parseLong(((Event) getItem(position)).getStartSec()));
				}
			}
		});
		// Only the first of the comma-separated image addresses is loaded.
		if (!StringUtils.isNullOrEmpty(item.getImgUrl())) {
			String [] urls = item.getImgUrl().split(",");
			myBUtils.loadImage(mContext, vh.ivPoster, urls[0], true, false, false);
		}
		vh.tvTitle.setText(item.getProductName());
		vh.tvProvider.setText(item.getShopname());
		vh.tvPrice.setText(item.getSpePrice() + "元/台");
		vh.tvStoreNum.setText("剩余数量：" + item.getSurplusNum() + " 台");
		vh.tvOldPrce.setText("￥：" + item.getOriPrice());
		// setFlags replaces every paint flag with the strike-through one, so anti-aliasing is
		// switched back on in the next line.
		vh.tvOldPrce.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
		vh.tvOldPrce.getPaint().setAntiAlias(true);
		return convertView;
	}

	/**
	 * clockId must be an event id that getView stored in all three maps, or the lookups return
	 * null. The views go into a holder of its own, so the row bound last keeps its views.
	 */
	public CustomDigitalClock.ICustomClock iClock = new CustomDigitalClock.ICustomClock() {
		@Override
		public boolean isEnd(boolean isEnd, String clockId, boolean isStartOrEnd) {
			ViewHold vh = new ViewHold();
			vh.tvTime = tvTimeMap.get(clockId);
			vh.tvTimeTitle = tvTimeTitleMap.get(clockId);
			vh.btnSure = btnSureMap.get(clockId);
			// This matches the zero-or-less branch of getView, so an ended clock leaves the row
			// looking like an event already open.
			vh.tvTimeTitle.setVisibility(View.INVISIBLE);
			vh.tvTime.setVisibility(View.INVISIBLE);
			vh.btnSure.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sel_sec_kill_btn));
			return false;
		}
	};

	/**
	 * Elapsed seconds since the events arrived are subtracted from positive values and added to
	 * others. With passSec 5, 3600 gives 3595 and -10 gives -5.
	 */
	private long getTime(long currentSec) {
		return currentSec > 0 ? currentSec - passSec : passSec + currentSec;
	}
	
	class ViewHold {
		ImageView ivPoster;
		TextView tvTitle;
		TextView tvProvider;
		TextView tvPrice;
		TextView tvOldPrce;
		TextView tvStoreNum;
		CustomDigitalClock tvTime;
		TextView tvTimeTitle;
		Button btnSure;

	}
	/**
	 * Called from the click listeners on the UI thread; sec is the raw start offset, not shortened
	 * by passSec.
	 */
	public interface DoSelected{
		void doChecked(int position,long sec);
	}

}
