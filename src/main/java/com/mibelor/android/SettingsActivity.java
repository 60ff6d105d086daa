package com.mibelor.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mibelor.android.observers.SettingPreferencesObserver;
import com.mibelor.android.settings.AppVersionSetting;
import com.mibelor.android.settings.KeepScreenOnSetting;
import com.mibelor.android.settings.RecipesPicturesFolderSetting;
import com.mibelor.android.settings.SettingItem;
import com.vm.common.activities.ExtendedActivity;

import java.util.ArrayList;

/**
 * The settings: a row per setting with its title, description and, for a switch, its value. A
 * tap runs the setting; the rows are redrawn when a setting changes.
 */
public class SettingsActivity extends ExtendedActivity implements AdapterView.OnItemClickListener,
		SettingPreferencesObserver.OnSettingPreferencesListener {

	private RecipesPicturesFolderSetting mPicturesFolderSetting;
	private SettingsAdapter mAdapter;
	private SettingPreferencesObserver mSettingPreferencesObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.settings);

		mPicturesFolderSetting = new RecipesPicturesFolderSetting(this, savedInstanceState);
		ArrayList<SettingItem> settings = new ArrayList<SettingItem>();
		settings.add(new KeepScreenOnSetting(this));
		settings.add(mPicturesFolderSetting);
		settings.add(new AppVersionSetting(this));

		mAdapter = new SettingsAdapter(settings);
		ListView list = (ListView) findViewById(R.id.settings_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mSettingPreferencesObserver = new SettingPreferencesObserver(this, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPicturesFolderSetting.onSave(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSettingPreferencesObserver.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.getItem(position).exec();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSettingPreferencesChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private class SettingsAdapter extends ArrayAdapter<SettingItem> {

		SettingsAdapter(ArrayList<SettingItem> settings) {
			super(SettingsActivity.this, 0, settings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.setting_row, parent, false);
			SettingItem setting = getItem(position);
			((TextView) row.findViewById(R.id.setting_title)).setText(setting.getTitle());
			((TextView) row.findViewById(R.id.setting_description)).setText(setting.getDescription());
			Switch value = (Switch) row.findViewById(R.id.setting_value);
			value.setVisibility(setting.getType() == SettingItem.BOOLEAN_TYPE ? View.VISIBLE : View.GONE);
			if (setting.getType() == SettingItem.BOOLEAN_TYPE)
				value.setChecked((Boolean) setting.getValue());
			return row;
		}
	}
}
