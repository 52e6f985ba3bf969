/*
 * A ListView that puts a pull-down strip above its rows and a pull-up strip below them, both kept
 * out of view by negative padding and GONE visibility until a drag uncovers them. onScroll records
 * whether the first or the last position is showing. From that, onTouchEvent sends the gesture to
 * the bottom handler (refreshTouchEvent) when the end shows and refresh is enabled, or else to the
 * top handler (getMoreTouchEvent) when position 0 shows and hasMore is set. Both handlers drive
 * the one shared mState through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and LOADING, and redraw
 * the matching strip. A release past the threshold calls RefreshListener.onRefresh from the bottom
 * or more from the top, and the caller must then call onRefreshComplete or onGetMoreComplete to
 * get back to DONE.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.Logger;

public class ChatListView extends ListView implements AbsListView.OnScrollListener {

	// 可以重构，把状态相关的代码封装在状态类里，专心使用
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	/**
	 * DONE is the resting state, set in init, after each completion and on idle scrolls; while
	 * mState is LOADING both touch handlers ignore drags and the idle reset is skipped.
	 */
	private final static int DONE = 2;
	private final static int LOADING = 3;

	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	/**
	 * The top strip is hidden by giving mRefreshTipLinearLayout a top padding of minus its own
	 * height, while the footer itself carries a negative bottom padding; dragging moves these
	 * paddings toward zero and past it.
	 */
	private LinearLayout mRefreshTipLinearLayout;
	private LinearLayout mHeaderLinearLayout;
	private LinearLayout mFooterLinearLayout;

	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;

	/**
	 * 用标识当前是什么形态
	 */
	private int mState;
	/**
	 * 是否正在记录起始位置
	 */
	private boolean isRecored;
	/**
	 * 是否回滚到了原来的位置
	 */
	private boolean isBack;
	/**
	 * 头部刷新需要显示出来的View的高度
	 */
	private int mHeaderHeight;
	/**
	 * mTotalItemCount是用来计算什么时候刷新用，因为如果当前显示的最后一个Item等于加载的数据总Item数。
	 * 说明是最后一个Item
	 */
	private int mTotalItemCount;
	/**
	 * mFooterHeight是最底部的footer的高度。
	 */
	private int mFooterHeight;

	/**
	 * Y of the touch that starts a gesture, taken only while isRecored is false; every drag
	 * distance below is measured from it.
	 */
	private float mStartY;
	private ImageView mHeaderPullDownImageView;
	private ImageView mFooterDownImageView;
	private ImageView mShadeDividerImageView;

	/**
	 * Told only when a touch scroll or fling starts, through callbackScrollListener.
	 */
	private IScrollListener mScrollListener;

	private TextView mHeaderTextView;
	private TextView mFooterTextView;

	/**
	 * mAnimation turns the arrow to -180 degrees on entering RELEASE_To_REFRESH, and
	 * mReverseAnimation turns it back when a drag falls back to PULL_To_REFRESH.
	 */
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	/**
	 * 是否是下拉刷新
	 */
	private boolean hasMore;
	/**
	 * onScroll rewrites both on every scroll: canGetMore holds while position 0 (the header) is
	 * the first visible one, and canRefreshable holds while the last position is visible.
	 */
	private boolean canGetMore;
	private boolean canRefreshable;

	/**
	 * Gates the bottom pull and its idle reset; the top pull is gated by hasMore instead, which
	 * starts false.
	 */
	private boolean isRefreshEnable = true;

	/**
	 * The caller's own scroll listener; this view is the one registered with ListView, and it
	 * forwards each event here.
	 */
	private OnScrollListener mOnScrollListener;
	private RefreshListener mRefreshListener;

	private Context mContext;

	public ChatListView(Context context) {
		this(context, null);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Resolves a resource by name in the app's package at run time; getIdentifier gives 0 when no
	 * resource has that name.
	 */
	private int getResId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type,
				mContext.getPackageName());
	}

	void init() {

		/***************************** header *******************************/
		mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(getResId("lib_refresh_list_header", "layout"), null);
		mRefreshTipLinearLayout = (LinearLayout) mHeaderLinearLayout
				.findViewById(getResId("lib_refresh_layout", "id"));
		mShadeDividerImageView = (ImageView) mHeaderLinearLayout
				.findViewById(getResId("lib_shade_divider", "id"));
		mHeaderTextView = (TextView) mHeaderLinearLayout
				.findViewById(getResId("lib_refresh_text_tip", "id"));

		mHeaderTextView.setText(ResourceHelper.getString(mContext, "ChatListView_2"));

		mHeaderPullDownImageView = (ImageView) mHeaderLinearLayout
				.findViewById(getResId("lib_download_tip", "id"));
		mHeaderProgressBar = (ProgressBar) mHeaderLinearLayout
				.findViewById(getResId("lib_refresh_bar", "id"));

		// The header has not been laid out yet, so it is measured by hand; without this
		// getMeasuredHeight would be 0 and the strip would not be pushed out of view.
		measureView(mHeaderLinearLayout);

		mHeaderHeight = mRefreshTipLinearLayout.getMeasuredHeight();
		mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
		mHeaderLinearLayout.invalidate();
		// Added as a non-selectable header, so it takes position 0 and is counted in the
		// totalItemCount that onScroll receives.
		addHeaderView(mHeaderLinearLayout, null, false);
		// The public setOnScrollListener is overridden to only store a caller's listener, so the
		// view registers itself through super to get scroll events at all.
		super.setOnScrollListener(this);

		mAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(200);
		// fillAfter keeps the arrow at its final angle after the 200 ms linear turn instead of
		// snapping back.
		mAnimation.setFillAfter(true);

		mReverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		mState = DONE;
		canRefreshable = false;

		/***************************** foot *******************************/
		mFooterLinearLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(getResId("lib_refresh_list_footer", "layout"), null);
		mFooterTextView = (TextView) mFooterLinearLayout
				.findViewById(getResId("lib_loading_text_tip", "id"));

		mFooterTextView.setText(ResourceHelper.getString(mContext, "ChatListView_1"));

		mFooterProgressBar = (ProgressBar) mFooterLinearLayout
				.findViewById(getResId("lib_loading_progress_bar",
						"id"));

		mFooterDownImageView = (ImageView) mFooterLinearLayout
				.findViewById(getResId("lib_download_tip", "id"));

		// Measured the same way as the header; its negative bottom padding below hides it.
		measureView(mFooterLinearLayout);
		mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
		mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);
		addFooterView(mFooterLinearLayout, null, false);
		// Both strips start GONE; the PULL_To_REFRESH branch of the matching change method is what
		// makes each one visible again.
		mFooterLinearLayout.setVisibility(GONE);
		mHeaderLinearLayout.setVisibility(GONE);
	}

	private void callbackScrollListener() {
		if (mScrollListener != null) {
			mScrollListener.onScroll();
		}
	}

	/**
	 * Redraws only the bottom strip to match mState; a state change made for the top strip must go
	 * through changeHeaderViewByState instead.
	 */
	private void changeFooterViewByState() {
		switch (mState) {
		case RELEASE_To_REFRESH:
			Logger.log("RELEASE_To_REFRESH");
			mFooterDownImageView.setVisibility(View.VISIBLE);

			// 重新开启footer动画
			mFooterDownImageView.clearAnimation();
			// Clearing first makes the turn restart from 0 even if a previous animation still
			// holds its end angle.
			mFooterDownImageView.startAnimation(mAnimation);

			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_3"));

			break;
		case PULL_To_REFRESH:
			Logger.log("PULL_To_REFRESH");
			mFooterLinearLayout.setVisibility(View.VISIBLE);
			mFooterDownImageView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_1"));
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				mFooterDownImageView.clearAnimation();
				mFooterDownImageView.startAnimation(mReverseAnimation);
			}
			break;
		case DONE:
			Logger.log("DONE");
			// Puts back the hiding padding; LOADING below sets it to 0 so the whole strip shows
			// with its progress bar.
			mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);
			mFooterTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_1"));
			mFooterLinearLayout.setVisibility(GONE);
			break;
		case LOADING:
			Logger.log("LOADING");
			mFooterLinearLayout.setPadding(0, 0, 0, 0);
			mFooterDownImageView.clearAnimation();
			mFooterDownImageView.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_4"));
			break;
		}
	}

	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_To_REFRESH:
			mHeaderPullDownImageView.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.GONE);

			// 重新启动header的动画
			mHeaderPullDownImageView.clearAnimation();
			mHeaderPullDownImageView.startAnimation(mAnimation);

			mHeaderTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_5"));
			break;
		case PULL_To_REFRESH:
			mHeaderLinearLayout.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderPullDownImageView.setVisibility(View.VISIBLE);
			mHeaderTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_2"));
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				mHeaderPullDownImageView.clearAnimation();
				mHeaderPullDownImageView.startAnimation(mReverseAnimation);
			}
			break;
		case DONE:
			mHeaderLinearLayout.setVisibility(View.GONE);
			mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
			mHeaderPullDownImageView.clearAnimation();
			// Restores the arrow image, since the idle state may have been reached from any other
			// state.
			mHeaderPullDownImageView.setImageResource(getResId("lib_download_tip_icon", "drawable"));
			mHeaderTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_2"));
			break;
		case LOADING:
			mRefreshTipLinearLayout.setPadding(0, 0, 0, 0);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderPullDownImageView.clearAnimation();
			mHeaderPullDownImageView.setVisibility(View.GONE);
			mHeaderTextView.setText(ResourceHelper.getString(
					mContext, "ChatListView_6"));
			break;
		}
	}

	/**
	 * Handles a downward drag while the list is at its top: the distance tempY - mStartY is
	 * divided by RATIO and compared with mHeaderHeight. Example with mHeaderHeight 60: a 90 px
	 * drag gives 30, so PULL_To_REFRESH with top padding -60 + 30 = -30; a 180 px drag gives 60,
	 * so RELEASE_To_REFRESH with padding 0, and lifting the finger then calls more().
	 */
	private void getMoreTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!isRecored) {
				isRecored = true;
				// 手指按下的情况，记录Y坐标
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The checks run in order, so a PULL_To_REFRESH just turned into DONE is not caught by
			// the release test; any outcome other than a release also hides the shade divider.
			if (mState != LOADING) {
				if (mState == DONE) {
					// 什么都不做
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					// 改变headerview的状态
					changeHeaderViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					// 改变headerview的状态
					changeHeaderViewByState();
					// 加载正在显示的数据
					onGetMore();
				} else {
					hideShadeDivider();
				}
			}
			// Clearing these lets the next gesture record a fresh start point and start without a
			// pending reverse turn.
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			// The shade divider shows while the finger is below its start point and hides once it
			// is back above it.
			if (mStartY < tempY) {
				showShadeDivider();
			} else {
				hideShadeDivider();
			}

			// 处理滚动的位置
			if (!isRecored) {
				isRecored = true;
				mStartY = tempY;
			}

			// The state checks run one after another, so a single MOVE can take DONE to
			// PULL_To_REFRESH and still reach the padding update below in the same pass.
			if (isRecored && mState != LOADING) {

				// 可以松开刷新了
				if (mState == RELEASE_To_REFRESH) {
					// 往下拉了，上推
					setSelection(0);
					// 往上推了，推到了最顶部
					if (((tempY - mStartY) / RATIO < mHeaderHeight)
							&& (tempY - mStartY) > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				// 还没有到达显示松开刷新的时候,DOWN到PULL或者DONE
				if (mState == PULL_To_REFRESH) {
					// Selecting position 0 keeps the list pinned to its top while the strip is
					// pulled, so ListView's own scrolling does not move rows under it.
					setSelection(0);
					// 下拉到可以进入RELEASE_TO_REFRESH的状态
					if ((tempY - mStartY) / RATIO >= mHeaderHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (tempY - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				// done状态下
				if (mState == DONE) {
					if (tempY - mStartY > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				// 更新headView的paddingTop大小
				if (mState == PULL_To_REFRESH) {
					mRefreshTipLinearLayout
							.setPadding(
									0,
									(int) (-1
											* mHeaderHeight + (tempY - mStartY)
											/ RATIO), 0, 0);
				}
				// 更新headerview的paddingTop大小
				if (mState == RELEASE_To_REFRESH) {
					// Past the threshold the top padding turns positive, e.g. a 240 px drag with
					// height 60 gives 80 - 60 = 20 px of extra space above the tip.
					mRefreshTipLinearLayout.setPadding(0,
							(int) ((tempY - mStartY) / RATIO - mHeaderHeight),
							0, 0);
				}

			}

			break;
		}
	}

	private void hideShadeDivider() {
		mShadeDividerImageView.setVisibility(View.GONE);
	}

	/**
	 * 测量View的宽高
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null root has no layout params, so a full-width, wrap-content
		// default is used.
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 leaves the width unconstrained; the height is exact only for a
		// positive layout height, otherwise UNSPECIFIED lets the content decide, and that height
		// is what hides the strip.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Reached from a top-strip release; with no listener set the view stays in LOADING until
	 * onGetMoreComplete is called.
	 */
	private void onGetMore() {
		if (mRefreshListener != null) {
			mRefreshListener.more();
		}
	}

	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * Mirror of getMoreTouchEvent for an upward drag at the list's end: the distance is mStartY -
	 * tempY, compared through RATIO with mFooterHeight, and the footer's bottom padding moves from
	 * -mFooterHeight toward zero and past it. A release past the threshold calls onRefresh, and
	 * this handler never touches the shade divider.
	 */
	private void refreshTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Logger.log("ACTION_DOWN");
			if (!isRecored) {
				isRecored = true;
				// 手指按下的情况，记录Y坐标
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.log("ACTION_UP");
			if (mState != LOADING) {
				if (mState == DONE) {
					// 什么都不做

				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					// 改变footerview的状态
					changeFooterViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					// 改变footerview的状态
					changeFooterViewByState();
					// 加载正在显示的数据
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.log("ACTION_MOVE");
			int tempY = (int) ev.getY();
			// 处理滚动的位置
			if (!isRecored) {
				isRecored = true;
				mStartY = tempY;
			}

			if (mState != LOADING && isRecored) {

				// 可以松开刷新了
				if (mState == RELEASE_To_REFRESH) {
					// 往下拉了，上推
					setSelection(mTotalItemCount - 1);
					// 往上推了，推到了最顶部
					if (((mStartY - tempY) / RATIO < mFooterHeight)
							&& (mStartY - tempY) > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					} else if (mStartY - tempY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}
				// 还没有到达显示松开刷新的时候,DOWN到PULL或者DONE
				if (mState == PULL_To_REFRESH) {
					// Selecting the last position keeps the list at its end while the footer is
					// pulled.
					setSelection(mTotalItemCount - 1);
					// 下拉到可以进入RELEASE_TO_REFRESH的状态
					if ((mStartY - tempY) / RATIO >= mFooterHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeFooterViewByState();
					} else if (mStartY - tempY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}
				// done状态下
				if (mState == DONE) {
					if (mStartY - tempY > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					}
				}
				// 更新footerView的paddingBottom大小
				if (mState == PULL_To_REFRESH) {
					mFooterLinearLayout.setPadding(0, 0, 0,
							(int) (-1 * mFooterHeight + (mStartY - tempY)
									/ RATIO));
				}
				// 更新footerview的paddingBottom大小
				if (mState == RELEASE_To_REFRESH) {
					mFooterLinearLayout
							.setPadding(
									0,
									0,
									0,
									(int) ((mStartY - tempY) / RATIO - mFooterHeight));

				}

			}

			break;
		}
	}

	private void showShadeDivider() {
		mShadeDividerImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * 当所有的刷新逻辑完成后，记录调用，否则不调用
	 */
	public void onGetMoreComplete() {
		Logger.log("onGetMoreComplete");
		// Resets the top strip and the shade divider; the footer is left as it is.
		mState = DONE;
		hideShadeDivider();
		changeHeaderViewByState();
	}

	/**
	 * 当所有的刷新逻辑完成后，记录调用，否则不调用
	 */
	public void onRefreshComplete() {
		Logger.log("onRefreshComplete");
		// Resets the bottom strip only, after the caller's onRefresh work is done.
		mState = DONE;
		changeFooterViewByState();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.log("onScroll");
		// Includes the header and footer positions, so the last position is the footer.
		mTotalItemCount = totalItemCount;

		Logger.log("mTotalItemCount = " + mTotalItemCount
				+ ", firstVisibleItem = " + firstVisibleItem
				+ ", visibleItemCount = " + visibleItemCount);
		// With few rows both ends can be visible, so this flag and canGetMore can be true at once;
		// onTouchEvent then prefers the bottom handler.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
			canRefreshable = true;
		} else {
			canRefreshable = false;
		}

		if (firstVisibleItem == 0) {
			canGetMore = true;
		} else {
			canGetMore = false;
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 正在滚动
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Logger.log("SCROLL_STATE_TOUCH_SCROLL");
			callbackScrollListener();
			break;
		// 空闲状态
		case SCROLL_STATE_IDLE:
			Logger.log("SCROLL_STATE_IDLE");
			// A scroll that comes to rest resets the state to DONE unless loading is in progress,
			// which hides the end that is visible.
			if (mState == LOADING) {
				break;
			}
			mState = DONE;
			// Only the strip whose end is visible is redrawn, the bottom one first, in the same
			// order as onTouchEvent.
			if (canRefreshable && isRefreshEnable) {
				Logger.log("canRefreshable = " + canRefreshable);
				changeFooterViewByState();
			} else if (canGetMore && hasMore) {
				Logger.log("canGetMore = " + canGetMore + ", hasMore = "
						+ hasMore);
				changeHeaderViewByState();
			}
			break;
		// 滚动状态
		case SCROLL_STATE_FLING:
			Logger.log("SCROLL_STATE_FLING");
			callbackScrollListener();
			break;
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.log("onTouchEvent");
		// When neither condition holds, the gesture goes to ListView alone; in every case the
		// event is passed on to super, so normal scrolling keeps working during a drag.
		if (canRefreshable && isRefreshEnable) {
			Logger.log("canRefreshable = " + canRefreshable);
			refreshTouchEvent(ev);
		} else if (canGetMore && hasMore) {
			Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
			getMoreTouchEvent(ev);
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Must be set true for the top pull to respond at all.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 刷新数据，接口中要加载的内容在这里体现
	 * 
	 */
	public void setOnRefreshListener(RefreshListener l) {
		mRefreshListener = l;
	}

	/**
	 * Storing the listener instead of registering it keeps this view's own registration from init
	 * in place; events reach the caller through forwarding.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setRefreshEnable(boolean isRefreshEnable) {
		this.isRefreshEnable = isRefreshEnable;
	}

	public void setScrollListener(IScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * 滚动listener
	 * 
	 */
	public interface IScrollListener {
		void onScroll();
	}

	/**
	 * 刷新数据的接口
	 * 
	 */
	public interface RefreshListener {
		/**
		 * Called after the bottom strip is released past its threshold.
		 */
		void onRefresh();

		/**
		 * Called after the top strip is released past its threshold.
		 */
		void more();

	}

	/**
	 * 返回listener
	 * 
	 */
	public interface IGoBackListener {
		void finish();
	}
	
}
