/*
 * Builds the More tab from fragment_more and makes the fragment the one click listener for its
 * seven rows. Clicks open the matching screen through BaseFragment's openActivity. The exit row
 * finishes every activity that CommonApplication tracks. onCreateView and onClick must list the
 * same ids.
 */
package com.quabenor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.SearchActivity;
import com.quabenor.android.activity.more.CollectPositionActivity;
import com.quabenor.android.activity.more.FeedBackActivity;
import com.quabenor.android.activity.more.MyQuabeNorActivity;
import com.quabenor.android.activity.more.MyResumeActivity;
import com.quabenor.android.activity.more.TalentsCollectionActivity;

/**
 * 更多页
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);
		// Every id here must exist in fragment_more, because a null from findViewById makes
		// setOnClickListener throw. An id registered here but missing from the switch does nothing
		// on click.
		int[] rows = { R.id.rlMyResume, R.id.rlMyQuabeNor, R.id.rlCollectPosition, R.id.viewTalentsCollection,
				R.id.viewGrabTalents, R.id.rlIdea, R.id.rlExit };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMyResume:
			openActivity(MyResumeActivity.class);
			break;
		case R.id.rlMyQuabeNor:
			openActivity(MyQuabeNorActivity.class);
			break;
		case R.id.rlCollectPosition:
			openActivity(CollectPositionActivity.class);
			break;
		case R.id.viewTalentsCollection:
			openActivity(TalentsCollectionActivity.class);
			break;
		case R.id.viewGrabTalents:
			// 抢人才：先搜索，确认后进入人才列表
			Bundle bundle = new Bundle();
			// The only row that passes extras, a single true flag for SearchActivity.
			bundle.putBoolean("is_to_grab_talents", true);
			openActivity(SearchActivity.class, bundle);
			break;
		case R.id.rlIdea:
			openActivity(FeedBackActivity.class);
			break;
		case R.id.rlExit:
			// 退出：关闭所有页面
			for (Activity activity : CommonApplication.getInstance().getActivities()) {
				activity.finish();
			}
			break;
		}
	}
}
