/*
 * A ListView that adds pull-down-to-refresh at the top and pull-up-to-load-more at the bottom,
 * each shown with an arrow, a progress bar and a tip text. onScroll works out which end of the
 * list is showing, onTouchEvent passes each touch to refreshTouchEvent or getMoreTouchEvent, and
 * those move one shared mState through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and LOADING while
 * the change…ViewByState methods redraw the views. Releasing in RELEASE_To_REFRESH calls the
 * RefreshListener, and the caller must then call onRefreshComplete or onGetMoreComplete to leave
 * LOADING. Header and footer hide behind negative padding equal to their measured height, and the
 * drag distance divided by RATIO pulls that padding back.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * States used by both the header and the footer; onTouchEvent sends each event to one end
	 * only, so a single mState serves both.
	 */
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int DONE = 2;
	private static final int LOADING = 3;

	/**
	 * Finger travel is divided by this before it becomes padding. With a 60 px header, a 120 px
	 * drag gives 40, so the state is PULL_To_REFRESH and the padding is -20; a 180 px drag gives
	 * 60, which reaches the height, so the state becomes RELEASE_To_REFRESH with padding 0.
	 */
	private static final int RATIO = 3;
	
	private LinearLayout mFooterLinearLayout;
	/**
	 * mAnimation turns an arrow by -180 degrees on entering RELEASE_To_REFRESH, and
	 * mReverseAnimation turns it back on falling to PULL_To_REFRESH; the header and footer arrows
	 * share both, and each keeps its end angle.
	 */
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;
	
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;
	private ImageView mFooterDownImageView;
	
	/**
	 * hasMore starts false and is set only by setHasMore, so the footer gesture stays off until
	 * the caller turns it on; canRefreshable and canGetMore are recomputed on every onScroll.
	 */
	private boolean hasMore;
	private boolean canRefreshable;
	private boolean canGetMore;
	/**
	 * isRecored means mStartY holds this gesture's start point and is cleared on ACTION_UP; isBack
	 * is set on entering RELEASE_To_REFRESH so that a later fall back to PULL_To_REFRESH plays the
	 * reverse arrow animation once.
	 */
	private boolean isRecored;
	private boolean isBack;
	
	/**
	 * Natural heights measured in init; their negatives are the hidden padding, and they are the
	 * drag thresholds once the distance is divided by RATIO.
	 */
	private int mFooterHeight;
	private int mHeaderHeight;
	private int mState;
	/**
	 * Last totalItemCount from onScroll, used to keep the last row selected while the footer is
	 * being pulled.
	 */
	private int mTotalItemCount;
	
	private float mStartY;
	private Context mContext;
	private ImageView mShadeDividerImageView;
	private ImageView mHeaderPullDownImageView;
	private ProgressBar mHeaderProgressBar;
	private RefreshListener mRefreshListener;
	/**
	 * Outside scroll listener; onScroll and onScrollStateChanged forward to it after their own
	 * work, because this view registers itself as the real listener.
	 */
	private OnScrollListener mOnScrollListener;
	/**
	 * When false, the header gesture and the header reset on scroll idle are skipped even at the
	 * top of the list.
	 */
	private boolean isRefreshEnable = true;
	private LinearLayout mHeaderLinearLayout;
	private LinearLayout mRefreshTipLinearLayout;
	private TextView mHeaderTextView;

	/**
	 * This is the constructor of the class. The main propose of this
	 * constructor is to initializing the instance data.
	 * 
	 * @param context
	 */
	public RefreshListView(Context context) {
		this(context, null);
	}

	/**
	 * This is the constructor of the class. The main propose of this
	 * constructor is to initializing the instance data.
	 * 
	 * @param context
	 */
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Applies mState to the footer views. DONE hides the footer both by padding and by GONE, and
	 * only PULL_To_REFRESH makes it VISIBLE again; LOADING is reached only from
	 * RELEASE_To_REFRESH, which is reached only from PULL_To_REFRESH, so the footer is already
	 * visible by then.
	 */
	private void changeFooterViewByState() {
		switch (mState) {
		case RELEASE_To_REFRESH:
			Logger.log("RELEASE_To_REFRESH");
			mFooterDownImageView.setVisibility(View.VISIBLE);

			mFooterDownImageView.clearAnimation();
			mFooterDownImageView.startAnimation(mAnimation);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_5"));
			break;
		case PULL_To_REFRESH:
			Logger.log("PULL_To_REFRESH");
			mFooterLinearLayout.setVisibility(View.VISIBLE);
			mFooterDownImageView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_2"));
			// The arrow is turned back only when coming down from RELEASE_To_REFRESH; a first
			// entry from DONE leaves it as it is.
			if (isBack) {
				isBack = false;
				mFooterDownImageView.clearAnimation();
				mFooterDownImageView.startAnimation(mReverseAnimation);
			}
			break;
		case DONE:
			Logger.log("DONE");
			mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);
			mFooterLinearLayout.setVisibility(View.GONE);
			break;
		case LOADING:
			Logger.log("LOADING");
			mFooterLinearLayout.setPadding(0, 0, 0, 0);
			mFooterDownImageView.clearAnimation();
			mFooterDownImageView.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_6"));
			break;

		default:
			break;
		}
	}

	/**
	 * Applies mState to the header views. The header collapses through the top padding of
	 * mRefreshTipLinearLayout, and DONE also clears the arrow's rotation and sets its image again,
	 * ready for the next pull.
	 */
	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_To_REFRESH:
			mHeaderPullDownImageView.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.GONE);

			mHeaderPullDownImageView.clearAnimation();
			mHeaderPullDownImageView.startAnimation(mAnimation);

			mHeaderTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_3"));
			break;
		case PULL_To_REFRESH:
			mHeaderLinearLayout.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderPullDownImageView.setVisibility(View.VISIBLE);
			mHeaderTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_1"));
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
			mHeaderPullDownImageView.setImageResource(getResId("lib_download_tip_icon", "drawable"));
			mHeaderTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_1"));
			break;
		case LOADING:
			mRefreshTipLinearLayout.setPadding(0, 0, 0, 0);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderPullDownImageView.clearAnimation();
			mHeaderPullDownImageView.setVisibility(View.GONE);
			mHeaderTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_4"));
			break;
		default:
			break;
		}
	}

	/**
	 * Tracks an upward drag at the bottom of the list. The distance is mStartY - y, positive while
	 * the finger moves up, and after dividing by RATIO it is compared with mFooterHeight, just as
	 * refreshTouchEvent does for the header.
	 */
	private void getMoreTouchEvent(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Logger.log("ACTION_DOWN");
			if (!isRecored) {
				isRecored = true;
				// Only the first point of a gesture is kept; if ACTION_DOWN is not seen, the first
				// ACTION_MOVE records the start point instead.
				mStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.log("ACTION_UP");
			// During LOADING a release changes nothing. A release short of the threshold cancels
			// back to DONE; a release past it moves to LOADING and calls more(). The first if
			// cannot feed the second, because it leaves DONE.
			if (mState != LOADING) {
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeFooterViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeFooterViewByState();
					onGetMore();
				}
			}
			// Cleared on every release so the next gesture records a fresh start point.
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.log("ACTION_MOVE");
			int y = (int) event.getY();
			if (!isRecored) {
				isRecored = true;
				mStartY = y;
			}

			// The three blocks run in order on each move, so one event can go from
			// RELEASE_To_REFRESH to PULL_To_REFRESH. Going from DONE through PULL_To_REFRESH to
			// RELEASE_To_REFRESH takes two events, because the DONE check comes after the
			// PULL_To_REFRESH check.
			if (mState != LOADING && isRecored) {
				if (mState == RELEASE_To_REFRESH) {
					// Keeps the last row selected so the list stays at the bottom while the footer
					// grows.
					setSelection(mTotalItemCount - 1);
					if (((mStartY - y) / RATIO < mFooterHeight)
							&& (mStartY - y) > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					} else if (mStartY - y <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}

				if (mState == PULL_To_REFRESH) {
					setSelection(mTotalItemCount - 1);
					if ((mStartY - y) / RATIO >= mFooterHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeFooterViewByState();
					} else if (mStartY - y <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}

				if (mState == DONE) {
					if (mStartY - y > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					}
				}

				if (mState == PULL_To_REFRESH) {
					// Bottom padding rises from -mFooterHeight toward 0; with a 90 px footer, a
					// 150 px drag gives 50, so the padding is -40.
					mFooterLinearLayout.setPadding(0, 0, 0, (int)(-1 * mFooterHeight + (mStartY - y) / RATIO));
				}
				
				if (mState == RELEASE_To_REFRESH) {
					// Same formula, now at or above zero, so the footer keeps stretching past its
					// natural height.
					mFooterLinearLayout.setPadding(0, 0, 0, (int)((mStartY - y) / RATIO - mFooterHeight));
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up a resource by name in the host app's package; getIdentifier returns 0 when nothing
	 * matches.
	 */
	private int getResId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type,
				mContext.getPackageName());
	}

	private void hideShadeDivider() {
	}

	/**
	 * Measures a view that has not been laid out yet, so init can read its natural height. A
	 * missing LayoutParams counts as full width and wrap content, a positive fixed height is used
	 * exactly, and any other height is measured UNSPECIFIED, as tall as the content needs.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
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
	 * Called only from getMoreTouchEvent after the state has become LOADING; with no listener, the
	 * footer stays in LOADING until onGetMoreComplete is called.
	 */
	private void onGetMore() {
		if (mRefreshListener != null) {
			mRefreshListener.more();
		}
	}

	/**
	 * This is a callback method to notifying that there are something change
	 * and we can do the initial data loading.
	 */
	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}
	
	/**
	 * Header counterpart of getMoreTouchEvent. The distance is y - mStartY, positive while pulling
	 * down, and this runs only while the first row is visible.
	 */
	private void refreshTouchEvent(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!isRecored) {
				isRecored = true;
				mStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Short pulls cancel to DONE; a pull past mHeaderHeight * RATIO moves to LOADING and
			// calls onRefresh.
			if (mState != LOADING) {
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			float dis = mStartY;
			if (!isRecored) {
				isRecored = true;
				mStartY = y;
			}
			if (isRecored && mState != LOADING) {
				if (mState == RELEASE_To_REFRESH) {
					// Keeps the list on the first row while the header is pulled.
					setSelection(0);
					// Pull to refresh maybe haven't complete.
					if (((y - mStartY) / RATIO < mHeaderHeight)
							&& (y - mStartY) > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					// Release to cancel refresh and pull to refresh.
					else if (y - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}

				if (mState == PULL_To_REFRESH) {
					setSelection(0);
					// Release to refresh.
					if ((y - mStartY) / RATIO >= mHeaderHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					}
					// Release to cancel refresh and pull to refresh.
					else if (y - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}

				if (mState == DONE) {
					if (y - mStartY > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}

				if (mState == PULL_To_REFRESH) {
					// Top padding rises from -mHeaderHeight as the finger moves down; RATIO has a
					// worked example.
					mRefreshTipLinearLayout.setPadding(0, (int) (-1 * mHeaderHeight + (y - mStartY) / RATIO), 0, 0);
				}
				if (mState == RELEASE_To_REFRESH) {
					mRefreshTipLinearLayout.setPadding(0, (int)((y - mStartY) / RATIO - mHeaderHeight), 0, 0);
				}
				
			}
			break;
		default:
			break;
		}
	}

	private void showShadeDivider() {
	}

	/**
	 * Inflates, measures and hides the header and footer, adds them to the list and builds the
	 * arrow animations. Each view is measured before its padding changes, so the heights are the
	 * natural ones, and the heights must be known before any touch uses them as thresholds.
	 */
	void init() {

		mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(getResId("lib_refresh_list_header", "layout"), null);
		mRefreshTipLinearLayout = (LinearLayout) mHeaderLinearLayout.findViewById(getResId("lib_refresh_layout", "id"));
		mShadeDividerImageView = (ImageView) mHeaderLinearLayout.findViewById(getResId("lib_shade_divider", "id"));
		mHeaderTextView = (TextView) mHeaderLinearLayout.findViewById(getResId("lib_refresh_text_tip", "id"));
		mHeaderTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_1"));
		mHeaderPullDownImageView = (ImageView) mHeaderLinearLayout.findViewById(getResId("lib_download_tip", "id"));
		mHeaderProgressBar = (ProgressBar) mHeaderLinearLayout.findViewById(getResId("lib_refresh_bar", "id"));

		measureView(mHeaderLinearLayout);
		mHeaderHeight = mRefreshTipLinearLayout.getMeasuredHeight();

		mRefreshTipLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
		mHeaderLinearLayout.invalidate();

		// Added as not selectable, so the header row does not act as a list item.
		addHeaderView(mHeaderLinearLayout, null, false);

		// Calls super because the overridden setOnScrollListener only stores an outside listener;
		// this registers the view itself for scroll events.
		super.setOnScrollListener(this);

		mAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(200);
		mAnimation.setFillAfter(true);

		mReverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		// Starting in DONE lets the first pull enter PULL_To_REFRESH through the DONE branch.
		mState = DONE;
		canRefreshable = false;
		
		mFooterLinearLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(getResId("lib_refresh_list_footer", "layout"), null);
		mFooterTextView = (TextView) mFooterLinearLayout.findViewById(getResId("lib_loading_text_tip", "id"));
		mFooterTextView.setText(ResourceHelper.getString(mContext,"RefreshListView_2"));
		mFooterProgressBar = (ProgressBar) mFooterLinearLayout.findViewById(getResId("lib_loading_progress_bar", "id"));
		mFooterDownImageView = (ImageView) mFooterLinearLayout.findViewById(getResId("lib_download_tip", "id"));
		
		measureView(mFooterLinearLayout);
		mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
		mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);

		addFooterView(mFooterLinearLayout, null, false);
		// Both start GONE; the PULL_To_REFRESH branch of each change…ViewByState method makes them
		// visible again.
		mFooterLinearLayout.setVisibility(View.GONE);
		mHeaderLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets the footer once loading more data has finished.
	 */
	public void onGetMoreComplete() {
		// Must be called once more() has finished; until then mState stays LOADING, which blocks
		// every drag transition and the reset on scroll idle.
		Logger.log("onGetMoreComplete");
		mState = DONE;
		changeFooterViewByState();
	}

	/**
	 * Resets the header once refreshing has finished.
	 */
	public void onRefreshComplete() {
		Logger.log("onRefreshComplete");
		// Same rule after onRefresh(): LOADING lasts until this call, and because mState is
		// shared, the footer gesture is blocked as well.
		mState = DONE;
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.log("onScroll");
		mTotalItemCount = totalItemCount;
		Logger.log("mTotalItemCount = " + mTotalItemCount + ", firstVisibleItem = "
				+ firstVisibleItem + ", visibleItemCount = "
				+ visibleItemCount);
		// The top counts as reached only when position 0, the header row, is the first visible
		// item.
		if (firstVisibleItem == 0) {
			canRefreshable = true;
		} else {
			canRefreshable = false;
		}
		// canGetMore is updated only away from the top, so at position 0 it keeps its last value,
		// and onTouchEvent prefers the header there anyway. Example: with 20 items and rows 15 to
		// 19 visible, 15 + 5 >= 20, so canGetMore is true.
		if (!canRefreshable) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				canGetMore = true;
			} else {
				canGetMore = false;
			}
		}
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			Logger.log("SCROLL_STATE_FLING");
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Logger.log("SCROLL_STATE_TOUCH_SCROLL");
			break;
		// A finished scroll resets the state to DONE unless loading is in progress, which also
		// collapses an open header or footer.
		case OnScrollListener.SCROLL_STATE_IDLE:
			Logger.log("SCROLL_STATE_IDLE");
			if (mState == LOADING) {
				break;
			}
			mState = DONE;
			// The header wins over the footer, the same order onTouchEvent uses.
			if (canRefreshable && isRefreshEnable) {
				Logger.log("canRefreshable = " + canRefreshable);
				changeHeaderViewByState();
			} else if (canGetMore && hasMore) {
				Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
				changeFooterViewByState();
			}
			break;

		default:
			break;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.log("onTouchEvent");
		// Each event goes to at most one end, header first, and is always passed on to ListView
		// afterwards, so normal scrolling keeps working during a pull.
		if (canRefreshable && isRefreshEnable) {
			Logger.log("canRefreshable = " + canRefreshable);
			refreshTouchEvent(event);
		} else if (canGetMore && hasMore) {
			Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
			getMoreTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Set if there are more data for refresh.
	 * 
	 * @param hasMore
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * This method allows you to register a callback invoked when there are
	 * something change and we can do the initial data loading.
	 * 
	 * @param refreshListener
	 *            The callback to run.
	 */
	public void setOnRefreshListener(RefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Does not call super; the stored listener only receives calls forwarded from onScroll and
		// onScrollStateChanged.
		mOnScrollListener = l;
	}
	
	public void setRefreshEnable(boolean isEnable) {
		// Takes effect on the next touch or idle scroll; a header that is already open is not
		// collapsed here.
		isRefreshEnable = isEnable;
	}

	/**
	 * This interface should be implemented if we want to do the initial data
	 * loading.
	 */
	public interface RefreshListener {
		/** Called to load more data. */
		public void more();
		/** There are something change and we can do the initial data loading. */
		public void onRefresh();
	}
}
