/*
 * City picker whose list shows a fixed first row followed by the cities from the database manager.
 * Row taps go to CityChangeItemListener, and the title bar's left button only finishes the screen.
 */
package com.quabenor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择页，选中的城市以CITYNAME返回
 */
public class CityChangeActivity extends BaseActivity implements View.OnClickListener {
	List<String> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_change_list);
		((TextView) findViewById(R.id.tvTitle)).setText("选择城市");
		findViewById(R.id.tvLeft).setOnClickListener(this);

		cities = new ArrayList<String>();
		// The fixed first row shifts every database city down by one, so database cities start at
		// position 1.
		cities.add("全部");
		cities.addAll(((CommonApplication) getApplication()).getDbManager().getCities());
		ListView cityList = (ListView) findViewById(R.id.lvCity);
		// The adapter shows this same list, so each row's text is the entry of cities at the same
		// index.
		cityList.setAdapter(new ArrayAdapter<String>(this, R.layout.city_change_item, R.id.tvCity, cities));
		cityList.setOnItemClickListener(new CityChangeItemListener(this));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
