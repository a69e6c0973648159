/*
 * Puts a loaded avatar into the list row tagged with its URL, with corners rounded by 0.12. A
 * failed load shows the rounded default avatar instead.
 */
package com.quabenor.android.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.util.BitmapUtils;

class PrivateLetterImageCallback implements ImageLoader.ImageLoadCallback {

    final PrivateLetterActivity.MessageAdapter adapter;

    PrivateLetterImageCallback(PrivateLetterActivity.MessageAdapter adapter) {
        this.adapter = adapter;
    }

	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		// If no row in the list carries this URL tag, the result is dropped.
		ImageView imageView = (ImageView) this.adapter.activity.listView
				.findViewWithTag(imageUrl);
		if (imageView != null && imageDrawable != null) {
			Bitmap bm = BitmapUtils.roundBitmap(imageDrawable, 0.12f);
			imageView.setImageBitmap(bm);
			// Only the success path tells the adapter to refresh its rows.
			this.adapter.notifyDataSetChanged();
		} else if (imageView != null) {
			Bitmap bm = BitmapUtils.roundBitmap(this.adapter.activity
					.getResources().getDrawable(R.drawable.default_avatar),
					0.12f);
			imageView.setImageBitmap(bm);
		}
	}

}
