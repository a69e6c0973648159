/*
 * Shows a loaded photo in the registration form's user photo view, but only if that view or one of
 * its children still carries the image URL as its tag. A failed load leaves the view unchanged.
 */
package com.quabenor.android.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;

class RegisterInfoImageCallback implements ImageLoader.ImageLoadCallback {

    final RegisterInfoActivity activity;

    RegisterInfoImageCallback(RegisterInfoActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		ImageView imageView = (ImageView) this.activity.userPhoto
				.findViewWithTag(imageUrl);
		if (imageView == null) {
			return;
		}
		if (imageDrawable != null) {
			this.activity.userPhoto.setImageDrawable(imageDrawable);
		}
	}

}
