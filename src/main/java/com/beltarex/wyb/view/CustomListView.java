/*
 * A ListView with a pull-down header that asks for a refresh and a footer that asks for more rows.
 * The header is hidden by a top padding of minus its own height; onTouchEvent turns a downward
 * drag at the top of the list into the PULL or RELEASE state and grows the padding, and lifting
 * the finger in RELEASE moves to REFRESHING and calls the refresh listener. The footer loads on a
 * click or when scrolling stops on the last row, and `loading` blocks further loads. The caller
 * must call onRefreshComplete and onLoadComplete to return each part to idle.
 */
package com.beltarex.wyb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.util.ToolUtils;

import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表；头部占第 0 行
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: DONE hides the header, PULL and RELEASE follow the finger, REFRESHING keeps
	 * the header fully shown until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mHeadView;
	private ImageView mIvArrow;
	private ProgressBar mPbHead;
	private TextView mTvTips;
	private TextView mTvLastUpdated;
	/**
	 * The header's natural height, taken once in init; it is both the hiding padding and the drag
	 * distance needed to reach RELEASE.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True from the first DOWN or MOVE seen while the header row is the first visible one until
	 * the finger lifts; startY is where that drag began.
	 */
	private boolean recording;
	private int startY;

	private ProgressBar mPbMore;
	private TextView mTvMore;
	/**
	 * Set by load and cleared only by onLoadComplete, so one load is in flight at a time.
	 */
	private boolean loading;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadView = View.inflate(context, R.layout.customer_list_head, null);
		mIvArrow = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mPbHead = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTvTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mTvLastUpdated = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Both measure specs are 0, which is UNSPECIFIED, so the unattached header gets its
		// natural height; setState(DONE) needs headHeight for the negative padding.
		mHeadView.measure(0, 0);
		headHeight = mHeadView.getMeasuredHeight();
		setState(DONE);
		// Added as row 0 and not selectable, so getFirstVisiblePosition() == 0 means the header
		// row is on screen.
		addHeaderView(mHeadView, null, false);

		View footView = View.inflate(context, R.layout.customer_list_footer_more, null);
		mPbMore = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		mTvMore = (TextView) footView.findViewById(R.id.load_more);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Puts the footer in its idle look; mPbMore and mTvMore must be found before this call.
		onLoadComplete();
		addFooterView(footView, null, false);
		// The list is its own scroll listener; a caller's setOnScrollListener replaces it and
		// stops the scroll-triggered load.
		setOnScrollListener(this);
	}

	/**
	 * Without a refresh listener onTouchEvent never tracks pulls, so the header stays hidden.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Returns the header to DONE, which hides it again, and stamps the current time in yyyy-MM-dd
	 * HH:mm.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		mTvLastUpdated.setText(getContext().getString(R.string.pull_to_refresh_refresh_lasttime)
				+ ToolUtils.formatDate("yyyy-MM-dd HH:mm", new Date()));
	}

	/**
	 * Until this is called after a load, load() ignores every further click and scroll.
	 */
	public void onLoadComplete() {
		loading = false;
		mPbMore.setVisibility(View.GONE);
		mTvMore.setText(R.string.load_more);
	}

	private void load() {
		if (!loading && loadListener != null) {
			loading = true;
			mPbMore.setVisibility(View.VISIBLE);
			mTvMore.setText(R.string.more_data);
			loadListener.onLoad();
		}
	}

	/**
	 * Padding is set here only for DONE and REFRESHING; in PULL and RELEASE onTouchEvent sets it
	 * from the drag offset. The arrow turns 180 degrees only in RELEASE.
	 */
	private void setState(int state) {
		this.state = state;
		mPbHead.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mIvArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mIvArrow.setRotation(state == RELEASE ? 180 : 0);
		if (state == RELEASE) {
			mTvTips.setText("松开立即刷新");
		} else if (state == REFRESHING) {
			mTvTips.setText("正在刷新...");
		} else {
			mTvTips.setText(R.string.pull_to_refresh_pull_label);
		}
		if (state == DONE) {
			mHeadView.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			mHeadView.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pulls are ignored while refreshing, so a second drag cannot call onRefresh again before
		// onRefreshComplete.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				// Half the finger's travel: a 200 px drag gives 100; with headHeight 80 that is
				// RELEASE and the padding becomes 20, while a 100 px drag gives 50, PULL, and
				// padding -30 with the header partly shown.
				int offset = (y - startY) / 2;
				if (recording && offset > 0) {
					int newState = offset >= headHeight ? RELEASE : PULL;
					if (state != newState) {
						setState(newState);
					}
					mHeadView.setPadding(0, offset - headHeight, 0, 0);
					// Keeps the list at its top so the growing header stays in view.
					setSelection(0);
				} else if (state != DONE) {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cleared so the next gesture takes a new startY.
				recording = false;
				if (state == RELEASE) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The event always goes on to ListView, so ordinary scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer rows, so this fires when the list comes to
		// rest with the footer as the last visible row.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
