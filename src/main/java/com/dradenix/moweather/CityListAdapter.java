/*
 * Feeds the city rows of CityManageFragment by slot number: each row looks up the city whose
 * mIndex equals its position. The mIndex values must therefore run from 0 to size-1 without gaps.
 */
package com.dradenix.moweather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradenix.moweather.data.CityInfo;

/**
 * The rows of CityManageFragment's list: row n is the city whose mIndex is n, its handle marked
 * when it is the current city.
 */
class CityListAdapter extends BaseAdapter {

	private final CityManageFragment fragment;

	CityListAdapter(CityManageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.cityInfos.size();
	}

	@Override
	public CityInfo getItem(int position) {
		// Linear search over the list, and no match yields null. getView needs a city for every
		// position.
		for (CityInfo city : fragment.cityInfos) {
			if (city.mIndex == position) {
				return city;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old contents, so the title, the handle and the cancel button
		// are set on every call.
		View row = convertView != null ? convertView : View.inflate(parent.getContext(), R.layout.city_manage_item, null);
		CityInfo city = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(city.mCityName);
		row.findViewById(R.id.drag_handle).setBackgroundResource(city.mIsCurrentIndex
				? R.drawable.manage_select_drag_handle_current_normal : R.drawable.manage_select_drag_handle_normal);
		row.findViewById(R.id.cancel).setVisibility(fragment.mMultiMode ? View.VISIBLE : View.GONE);
		return row;
	}
}
