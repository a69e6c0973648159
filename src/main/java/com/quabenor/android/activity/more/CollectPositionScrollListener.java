/*
 * Tracks whether the list is scrolled to its end and, once scrolling stops there, asks the
 * activity for the next page of collected positions. onScroll writes the activity's atBottom flag,
 * and onScrollStateChanged reads it together with the activity's loading and allLoaded flags.
 */
package com.quabenor.android.activity.more;

import android.widget.AbsListView;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class CollectPositionScrollListener implements AbsListView.OnScrollListener {

	final CollectPositionActivity activity;

	CollectPositionScrollListener(CollectPositionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is visible when the first visible index plus the visible count reaches the
		// total. For example, 10 + 5 == 15 counts as the bottom.
		if(firstVisibleItem+visibleItemCount==totalItemCount){
			activity.atBottom=true;
		}else{
			activity.atBottom=false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(activity.atBottom){
				if (NetworkUtils.isNetworkAvailable(activity)) {
					if(!activity.loading && !activity.allLoaded){
						activity.new PositionLoadTask().execute();
					}
				}else{
					activity.showToast(R.string.NoSignalException);
				}
			}
		}
	}
	
}
