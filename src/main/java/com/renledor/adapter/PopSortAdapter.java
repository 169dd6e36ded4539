/*
 * Offers five fixed sort labels as list rows and marks the one whose text equals sortSelected with
 * orange text. The other rows get black text and no background. The label chosen is fixed when the
 * adapter is built.
 */
package com.renledor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renledor.R;

public class PopSortAdapter extends BaseAdapter {
	/**
	 * The array order sets each label's position, and getItem returns the label text itself.
	 */
	String[] sort = { "距离最近", "人气排序", "总体评价排序", "费用低到高", "费用高到低" };
	LayoutInflater factory;
	String sortSelected;

	public PopSortAdapter(LayoutInflater factory, String sortSelected) {
		this.factory = factory;
		// Must be non-null and must match a label exactly, because getView calls equals on it.
		this.sortSelected = sortSelected;
	}

	public int getCount() {
		return sort.length;
	}

	public Object getItem(int position) {
		return sort[position];
	};

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = factory.inflate(R.layout.list_service_item, null);
		}
		TextView sort_type = (TextView) convertView.findViewById(R.id.sort_type);
		sort_type.setText(sort[position]);
		// Matching is by exact text, so a changed label no longer matches an older sortSelected
		// string and no row is marked.
		if (sortSelected.equals(sort[position])) {
			sort_type.setTextColor(Color.parseColor("#F48316"));
		} else {
			sort_type.setTextColor(Color.BLACK);
			convertView.setBackgroundDrawable(null);
		}
		return convertView;
	}

}
