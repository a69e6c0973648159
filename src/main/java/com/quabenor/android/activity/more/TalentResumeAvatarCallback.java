/*
 * Sets the talent resume screen's avatar view to the loaded image, rounded with factor 0.12f, when
 * that view is still tagged with the loaded URL.
 */
package com.quabenor.android.activity.more;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.util.BitmapUtils;

class TalentResumeAvatarCallback implements ImageLoader.ImageLoadCallback {

	final TalentResumeActivity activity;

	TalentResumeAvatarCallback(TalentResumeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		ImageView imageView = (ImageView) activity.avatarView
				.findViewWithTag(imageUrl);
		if (imageView != null) {
			// A failed load, passed in as a null drawable, leaves whatever image the avatar view
			// already shows.
			if (imageDrawable != null) {
				activity.avatarView.setImageBitmap(BitmapUtils.roundBitmap(imageDrawable, 0.12f));
			}
		}
	}
	
}
