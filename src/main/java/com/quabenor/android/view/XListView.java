/*
 * onTouchEvent drives both pull gestures. A drag at the top resizes the header's height, and a
 * drag at the bottom adds up in footerPull. On release the list calls the listener's onRefresh or
 * onLoadMore. Each side stays in its loading state until the owner calls stopRefresh or
 * stopLoadMore, so callers must end each load that way.
 */
package com.quabenor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabenor.android.R;

/**
 * A ListView with a pull-to-refresh header and a pull-up load-more footer. The header is row 0, so
 * adapter rows start at position 1.
 */
public class XListView extends ListView {
	/**
	 * Display states shared by header and footer: NORMAL before the threshold, READY past it,
	 * LOADING while the listener works.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Upward drag in raw pixels, summed over one gesture, that the footer must exceed to load
	 * more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private final View headerContainer;
	private final View headerContent;
	private final View headerArrow;
	private final View headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footerContent;
	private final View footerProgress;
	private final TextView footerHint;

	private XListViewListener listener;
	private String headerNormalHint;
	/**
	 * -1 marks that there is no previous touch point.
	 */
	private float lastY = -1;
	private float footerPull = 0;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated header sits in a wrapper, so its height can shrink to 0 while hidden.
		LinearLayout header = new LinearLayout(context);
		headerContainer = inflater.inflate(R.layout.xlistview_header, null);
		header.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		headerNormalHint = context.getString(R.string.xlistview_header_hint_normal);
		// Not selectable, so taps on the header are not treated as item clicks.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footer, null, false);
	}

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the load-more footer; pulling up loads more only while it is shown. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Hiding the footer content also blocks loading, since canLoadMore checks its visibility
		// as well as the flag.
		setFooterViewInvisible(!enable);
	}

	public void setFooterViewInvisible(boolean invisible) {
		footerContent.setVisibility(invisible ? View.GONE : View.VISIBLE);
	}

	/** Replaces the header's hint shown while it is pulled less than its full height. */
	public void setHeaderHintText(String text) {
		headerNormalHint = text;
		// During a refresh the loading text stays. Otherwise the header switches to NORMAL with
		// the new text at once, even in the middle of a drag.
		setHeaderState(refreshing ? STATE_LOADING : STATE_NORMAL);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// refreshing is cleared first, so setHeaderHeight also returns the header to NORMAL as
			// it collapses.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move after a release has no reference point and moves nothing.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// Drag is damped by 1.8, so a 90 pixel pull grows the header by 50. Upward moves
				// shrink it, and setHeaderHeight stops at 0.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0 && canLoadMore()) {
				footerPull -= deltaY;
				// Only upward moves reach this branch, so footerPull only grows. Three 20 pixel
				// moves give 60, which is past 50, so the footer shows READY.
				setFooterState(footerPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			lastY = -1;
			// A header pulled past its full height starts a refresh; the header then stays open
			// until stopRefresh().
			if (getFirstVisiblePosition() == 0) {
				if (!refreshing && getHeaderHeight() > headerContent.getHeight()) {
					refreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// The header snaps to the content height while refreshing, and closes otherwise.
				setHeaderHeight(refreshing ? headerContent.getHeight() : 0);
			}
			// A release with more than 50 pixels of upward pull starts one load, unless a load is
			// running or the footer is hidden.
			if (footerPull > PULL_LOAD_MORE_DELTA && canLoadMore()) {
				loadingMore = true;
				setFooterState(STATE_LOADING);
				if (listener != null) {
					listener.onLoadMore();
				}
			}
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canLoadMore() {
		return pullLoadEnable && !loadingMore && footerContent.getVisibility() == View.VISIBLE;
	}

	private int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
		if (!refreshing) {
			// Height alone chooses READY or NORMAL. A running refresh keeps the LOADING look while
			// the header moves.
			setHeaderState(lp.height > headerContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_NORMAL) {
			headerHint.setText(headerNormalHint);
		} else {
			headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_loading);
		}
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// LOADING hides the hint behind the progress bar. NORMAL and LOADING both set the normal
		// text, so it is already right when loading ends.
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
