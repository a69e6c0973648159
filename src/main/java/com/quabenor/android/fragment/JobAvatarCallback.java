/*
 * Receives a finished avatar load for the job list and puts a rounded copy into whichever row's
 * ImageView still carries that URL as its tag. The adapter is held only to reach its fragment's
 * list view and resources.
 */
package com.quabenor.android.fragment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.util.BitmapUtils;

class JobAvatarCallback implements ImageLoader.ImageLoadCallback {

	final JobFragment.JobAdapter adapter;

	JobAvatarCallback(JobFragment.JobAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		// Finds the row still tagged with this URL. This is null once that row has scrolled away
		// or been rebound to another avatar.
		ImageView imageView = (ImageView) adapter.fragment.jobListView.findViewWithTag(imageUrl);
		if (imageView != null) {
			if (imageDrawable != null) {
				imageView.setImageBitmap(BitmapUtils.roundBitmap(imageDrawable, 0.12f));
			} else {
				// When no drawable arrives, the default avatar gets the same 0.12 rounding and
				// replaces what the row showed.
				imageView.setImageBitmap(BitmapUtils.roundBitmap(adapter.fragment.getResources()
						.getDrawable(R.drawable.default_avatar), 0.12f));
			}
		}
	}

}
