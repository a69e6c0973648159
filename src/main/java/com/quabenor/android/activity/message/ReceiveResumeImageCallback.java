/*
 * Receives image-load results for a ReceiveResumeActivity and puts the loaded drawable, rounded by
 * BitmapUtils with factor 0.12, into the activity's avatarView.
 */
package com.quabenor.android.activity.message;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.util.BitmapUtils;

class ReceiveResumeImageCallback implements ImageLoader.ImageLoadCallback {
	final ReceiveResumeActivity activity;
	
	ReceiveResumeImageCallback(ReceiveResumeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onImageLoaded(Drawable drawable, String url) {
		ImageView img = (ImageView) activity.avatarView.findViewWithTag(url);
		
		// A result changes nothing unless a drawable arrived and avatarView holds a view tagged
		// with this url.
		if (img != null && drawable != null) {
			activity.avatarView.setImageBitmap(BitmapUtils.roundBitmap(drawable, 0.12f));
		}
	}
}
