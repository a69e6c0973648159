/*
 * Click handler for one row of the search keyword list. It fills the search box with that row's
 * keyword and runs the search through the adapter's activity.
 */
package com.quabenor.android.activity;

import android.view.View;

class SearchKeywordClickListener implements View.OnClickListener {

    private final int position;

    /**
     * Used to reach both the keyword list and the activity.
     */
    final SearchActivity.KeywordAdapter adapter;

    SearchKeywordClickListener(SearchActivity.KeywordAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
	public void onClick(View v) {
		// position is fixed at construction. Its keyword fills the box, the cursor moves to its
		// end, then the search runs.
		this.adapter.activity.searchEdit.setText(this.adapter.keywords.get(position));
		this.adapter.activity.searchEdit.setSelection(
				this.adapter.keywords.get(position).length());
		this.adapter.activity.search();
	}
}
