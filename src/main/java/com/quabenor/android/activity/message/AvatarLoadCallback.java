/*
 * Handles an ImageLoader callback for an avatar in the message list. It finds the row's ImageView
 * by using the image URL as the view tag, then shows the loaded drawable rounded, or the rounded
 * default avatar when the drawable is null.
 */
package com.quabenor.android.activity.message;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.util.BitmapUtils;

class AvatarLoadCallback implements ImageLoader.ImageLoadCallback {

	final MessageFragment.MessageAdapter adapter;

	AvatarLoadCallback(final MessageFragment.MessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Drawable drawable, String remoteUrl) {
		ImageView avatarView = (ImageView) adapter.fragment.listView.findViewWithTag(remoteUrl);
		// A null view means no view in the list currently carries this URL as its tag, so the
		// result is dropped.
		if (avatarView != null) {
			if (drawable != null) {
				avatarView.setImageBitmap(BitmapUtils.roundBitmap(drawable, 0.12f));
			} else {
				avatarView.setImageBitmap(BitmapUtils
						.roundBitmap(adapter.fragment.getResources().getDrawable(R.drawable.default_avatar), 0.12f));
			}
		}
	}

}
