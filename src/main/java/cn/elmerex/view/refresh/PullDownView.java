/*
 * Extends ListView itself and adds a header row that stretches with a pull and a footer row for
 * paging, each driven by a small state machine. The header moves through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING as dispatchTouchEvent changes its top padding, and it leaves
 * REFRESHING only when the owner calls RefreshComplete. The footer moves between FOOT_MORE,
 * FOOT_LOADING and FOOT_NULL; fetchMore switches it to loading, and the owner must then call
 * notifyDidMore or setLoadMore or no further page is ever requested. No callback fires until a
 * listener is set.
 */
package cn.elmerex.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;

/**
 * 下拉刷新、底部加载更多的列表控件。
 * getListView()返回的列表第0行固定是下拉头部（隐藏时高度为0但仍占位置），最后一行是"加载更多"底部。
 * 下拉松开或点击头部时回调onRefresh，点击底部或滑到底部（enableAutoFetchMore）时回调onMore。
 */
public class PullDownView extends ListView implements AbsListView.OnScrollListener {

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉开距离之比 */
	private static final int RATIO = 2;

	// 底部状态
	private static final int FOOT_MORE = 0;
	private static final int FOOT_LOADING = 1;
	private static final int FOOT_NULL = 2;

	private LinearLayout mHeadView;
	private RelativeLayout mHeadContentLayout;
	private ImageView mHeadArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mHeadTipsTextView;
	/**
	 * Measured once in initHeaderAndFooter; every collapse sets -mHeadHeight as the top padding,
	 * which hides exactly the header's height.
	 */
	private int mHeadHeight;
	private int mHeadState = DONE;
	private boolean mEnableHeader = true;
	/**
	 * True while the current gesture started at, or has since reached, the top of the list, so its
	 * moves count as a pull.
	 */
	private boolean mIsRecording = false;
	/**
	 * Y of the touch where the pull began; distances are measured from here.
	 */
	private float mStartY;

	private RelativeLayout mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoading;
	private int mFootState = FOOT_MORE;
	/**
	 * Tracks whether the footer is in the list, so adding and removing it each happen only once.
	 */
	private boolean mIsFooterAdded = false;
	private boolean mEnableFooter = true;
	private boolean mEnableAutoFetchMore = false;
	private int mAutoFetchIndex = 0;

	private OnPullDownListener mOnPullDownListener;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderAndFooter(context);
		// Passing false makes both rows unselectable, and adding them in the constructor places
		// them before any adapter is set.
		addHeaderView(mHeadView, null, false);
		addFooterView(mFooterView, null, false);
		mIsFooterAdded = true;
		setOnScrollListener(this);
	}

	private void initHeaderAndFooter(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = (LinearLayout) inflater.inflate(R.layout.pull_down_head, null);
		mHeadContentLayout = (RelativeLayout) mHeadView.findViewById(R.id.head_contentLayout);
		mHeadArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mHeadTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mHeadArrowImageView.setImageResource(R.drawable.pull_down_arrow);
		// Measuring with UNSPECIFIED gives the header's natural height before it has ever been
		// laid out.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// 平时头部收起，下拉时露出
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// 点击头部也刷新
		mHeadContentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while a refresh is running, so repeated taps do not start a second one.
				if (mEnableHeader && mHeadState != REFRESHING && mOnPullDownListener != null) {
					doRefresh();
				}
			}
		});

		mFooterView = (RelativeLayout) inflater.inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		View.OnClickListener footClick = new View.OnClickListener() {
			public void onClick(View v) {
				fetchMore();
			}
		};
		mFooterView.setOnClickListener(footClick);
		mFooterTextView.setOnClickListener(footClick);
		// Called here so the footer shows the FOOT_MORE text from the start.
		updateFooter();
	}

	/**
	 * Returns this view itself, so header and footer count in its positions and in getCount.
	 */
	public ListView getListView() {
		return this;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * @param enable 滑到底部时是否自动加载更多
	 * @param index 距最后一行（底部）还有几行时开始加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		// e.g. index 2 with 20 rows in total, header and footer included, fetches once the last
		// visible position reaches 20 - 1 - 2 = 17.
		mAutoFetchIndex = index;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void RefreshComplete() {
		// Collapses the header first; changeHeadState alone changes only the arrow, spinner and
		// text, so the header would stay open.
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		changeHeadState(DONE);
	}

	/**
	 * 加载更多结束，底部恢复为"加载更多"
	 */
	public void notifyDidMore() {
		// Same effect as setFooterTvMore.
		mFootState = FOOT_MORE;
		updateFooter();
	}

	public void setShowHeader() {
		mEnableHeader = true;
		mHeadContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏头部并停止下拉刷新，头部仍占列表第0行
	 */
	public void setHideHeader() {
		// Only the content is hidden; the header LinearLayout stays in the list, still carrying
		// its padding.
		mEnableHeader = false;
		mHeadContentLayout.setVisibility(View.GONE);
	}

	/**
	 * 从列表中去掉头部
	 */
	public void removeHeadView() {
		// No method here puts the header back once it has been removed.
		mEnableHeader = false;
		removeHeaderView(mHeadView);
	}

	/**
	 * 显示底部，已去掉的底部重新加到列表
	 */
	public void setShowFooter() {
		mEnableFooter = true;
		if (!mIsFooterAdded) {
			// Re-added at the end, after any other footers.
			addFooterView(mFooterView, null, false);
			mIsFooterAdded = true;
		}
		updateFooter();
	}

	public void setHideFooter() {
		// The footer row stays in the list and only its text and spinner hide, and fetchMore
		// refuses to run while it is disabled.
		mEnableFooter = false;
		updateFooter();
	}

	/**
	 * 从列表中去掉底部
	 */
	public void removieFootView() {
		if (mIsFooterAdded) {
			removeFooterView(mFooterView);
			mIsFooterAdded = false;
		}
	}

	/** 底部显示"正在加载" */
	public void setFootOnLoading() {
		mFootState = FOOT_LOADING;
		updateFooter();
	}

	/** 底部显示"点击加载更多" */
	public void setFooterTvMore() {
		mFootState = FOOT_MORE;
		updateFooter();
	}

	/** 底部显示没有更多数据，不再加载更多 */
	public void setFooterTvNull() {
		mFootState = FOOT_NULL;
		updateFooter();
	}

	/**
	 * @param loadMore 是否还可以加载更多
	 */
	public void setLoadMore(boolean loadMore) {
		if (loadMore) {
			// true only lifts FOOT_NULL and leaves a loading footer as it is; false stops paging.
			if (mFootState == FOOT_NULL) {
				mFootState = FOOT_MORE;
			}
		} else {
			mFootState = FOOT_NULL;
		}
		updateFooter();
	}

	private void updateFooter() {
		// Hides only the children, so the footer row remains in place as an empty row.
		if (!mEnableFooter) {
			mFooterTextView.setVisibility(View.GONE);
			mFooterLoading.setVisibility(View.GONE);
			return;
		}
		mFooterTextView.setVisibility(View.VISIBLE);
		switch (mFootState) {
		case FOOT_LOADING:
			mFooterTextView.setText("正在加载...");
			mFooterLoading.setVisibility(View.VISIBLE);
			break;
		case FOOT_NULL:
			mFooterTextView.setText("没有更多数据了");
			mFooterLoading.setVisibility(View.GONE);
			break;
		default:
			mFooterTextView.setText("点击加载更多");
			mFooterLoading.setVisibility(View.GONE);
			break;
		}
	}

	private void fetchMore() {
		// All four conditions must hold; switching to FOOT_LOADING before the callback blocks
		// repeated clicks and scroll triggers until the owner resets the footer.
		if (mIsFooterAdded && mEnableFooter && mFootState == FOOT_MORE && mOnPullDownListener != null) {
			setFootOnLoading();
			mOnPullDownListener.onMore();
		}
	}

	private void doRefresh() {
		// Shows the full header while the listener runs; it stays open until RefreshComplete.
		mHeadView.setPadding(0, 0, 0, 0);
		changeHeadState(REFRESHING);
		// Both callers check for a listener first; this line assumes one is set.
		mOnPullDownListener.onRefresh();
	}

	private void changeHeadState(int state) {
		// Returning on an unchanged state avoids resetting the views and text on every move event.
		if (state == mHeadState) {
			return;
		}
		mHeadState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mHeadTipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			mHeadArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mHeadTipsTextView.setText("正在刷新...");
			break;
		case PULL_TO_REFRESH:
		default:
			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText("下拉刷新");
			break;
		}
	}

	private boolean isListAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// With no children the list counts as at the top; otherwise the first row must not be
		// scrolled above the top edge.
		return first == null || first.getTop() >= 0;
	}

	/**
	 * 列表在顶部时向下拉动露出头部，拉开超过头部高度后松开即刷新
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pull tracking stops while a refresh is running, so further pulls cannot trigger another;
		// every event still reaches super, so the list keeps scrolling normally.
		if (mEnableHeader && mOnPullDownListener != null && mHeadState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture that starts mid-list is not a pull until a later move finds the list
				// at the top.
				mIsRecording = isListAtTop();
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsRecording && isListAtTop()) {
					mIsRecording = true;
					// The start point resets here, so the distance counts only from the moment the
					// list reached the top.
					mStartY = ev.getY();
				}
				if (mIsRecording) {
					// e.g. with a 120 px header, a 300 px finger move gives distance 150, padding
					// 30 and RELEASE_TO_REFRESH; a 100 px move gives 50, padding -70 and
					// PULL_TO_REFRESH.
					int distance = (int) (ev.getY() - mStartY) / RATIO;
					if (distance > 0) {
						mHeadView.setPadding(0, distance - mHeadHeight, 0, 0);
						changeHeadState(distance >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (mHeadState != DONE) {
						// Pushing back above the start point collapses the header and returns to
						// DONE.
						mHeadView.setPadding(0, -mHeadHeight, 0, 0);
						changeHeadState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL is handled like UP, so a pull past the threshold still refreshes when its
				// gesture is cancelled.
				if (mHeadState == RELEASE_TO_REFRESH) {
					doRefresh();
				} else if (mHeadState == PULL_TO_REFRESH) {
					mHeadView.setPadding(0, -mHeadHeight, 0, 0);
					changeHeadState(DONE);
				}
				mIsRecording = false;
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 滑动停止时，如已到底部则自动加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling stops, not in onScroll, so one fling fetches at most once;
		// the positions include the header and footer rows.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoFetchMore
				&& view.getLastVisiblePosition() >= view.getCount() - 1 - mAutoFetchIndex) {
			fetchMore();
		}
	}

	/**
	 * Left empty; OnScrollListener requires it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Both callbacks run on the UI thread from touch, click or scroll handling, and the owner
	 * answers with RefreshComplete or notifyDidMore respectively.
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
