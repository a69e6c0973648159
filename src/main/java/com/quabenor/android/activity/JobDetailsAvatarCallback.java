/*
 * Draws a loaded avatar into the job details screen with corners rounded by a factor of 0.12
 * through BitmapUtils.roundBitmap. When loading gave no image, it falls back to the default avatar
 * drawable.
 */
package com.quabenor.android.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.util.BitmapUtils;

class JobDetailsAvatarCallback implements ImageLoader.ImageLoadCallback {

    final JobDetailsActivity.LoadJobTask task;

    JobDetailsAvatarCallback(JobDetailsActivity.LoadJobTask task) {
        this.task = task;
    }

    @Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		// findViewWithTag searches the avatar view and its children. A result whose URL matches no
		// tag there is dropped.
		ImageView imageView = (ImageView) this.task.activity.avatarView.findViewWithTag(imageUrl);
		if (imageView == null) {
			return;
		}
		if (imageDrawable != null) {
			Bitmap bm = BitmapUtils.roundBitmap(imageDrawable, 0.12f);
			this.task.activity.avatarView.setImageBitmap(bm);
		} else {
			Bitmap bm = BitmapUtils.roundBitmap(this.task.activity
					.getResources().getDrawable(R.drawable.default_avatar),
					0.12f);
			this.task.activity.avatarView.setImageBitmap(bm);
		}
	}
}
