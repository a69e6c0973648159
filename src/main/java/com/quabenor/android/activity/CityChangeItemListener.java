/*
 * Returns the tapped city to the caller. The name at the clicked position goes back as the
 * CITYNAME extra with RESULT_OK, and the city screen closes.
 */
package com.quabenor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CityChangeItemListener implements AdapterView.OnItemClickListener {

    final CityChangeActivity activity;

    CityChangeItemListener(CityChangeActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks at positions beyond the city list are ignored and leave the screen open.
		if (position < this.activity.cities.size()) {
			Intent intent = new Intent();
			intent.putExtra("CITYNAME", this.activity.cities.get(position));
			this.activity.setResult(Activity.RESULT_OK, intent);
			this.activity.finish();
		}
	}
}
