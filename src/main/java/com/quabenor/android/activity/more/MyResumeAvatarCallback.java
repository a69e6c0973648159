/*
 * Shows a freshly loaded avatar in the resume screen's avatar view, rounded with factor 0.12f, but
 * only while that view's tag still equals the loaded URL.
 */
package com.quabenor.android.activity.more;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.util.BitmapUtils;

class MyResumeAvatarCallback implements ImageLoader.ImageLoadCallback {

	final MyResumeActivity activity;

	MyResumeAvatarCallback(MyResumeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		ImageView imageView = (ImageView) activity.avatarView
				.findViewWithTag(imageUrl);
		// findViewWithTag also checks the view itself, so a non-null result means the avatar view
		// still carries this URL. A null drawable leaves the current image in place.
		if (imageView != null) {
			if (imageDrawable != null) {
				activity.avatarView.setImageBitmap(BitmapUtils.roundBitmap(imageDrawable, 0.12f));
			}
		}
	}
	
}
