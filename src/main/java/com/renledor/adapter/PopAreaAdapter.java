/*
 * Lists Area names in a popup and marks the entry whose name equals sortSelected with orange text.
 * Selection is decided by text, not by position, and sortSelected is fixed when the adapter is
 * built. Unmarked rows get black text and no background.
 */
package com.renledor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renledor.R;
import com.renledor.entity.Area;

import java.util.List;

public class PopAreaAdapter extends BaseAdapter {
	LayoutInflater factory;
	List<Area> listArea;
	/**
	 * Set only in the constructor, so marking a different area needs a new adapter. It must not be
	 * null, since getView calls equals on it.
	 */
	String sortSelected;

	public PopAreaAdapter(LayoutInflater factory, String sortSelected) {
		this.factory = factory;
		this.sortSelected = sortSelected;
	}

	public int getCount() {
		return listArea == null ? 0 : listArea.size();
	}

	public Object getItem(int position) {
		return listArea.get(position);
	};

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = factory.inflate(R.layout.list_service_item, null);
		}
		TextView sort_type = (TextView) convertView.findViewById(R.id.sort_type);
		sort_type.setText(listArea.get(position).getAreaname());
		// Compares names exactly, so two areas sharing a name would both be marked.
		if (sortSelected.equals(listArea.get(position).getAreaname())) {
			sort_type.setTextColor(Color.parseColor("#F48316"));
		} else {
			sort_type.setTextColor(Color.BLACK);
			convertView.setBackgroundDrawable(null);
		}
		return convertView;
	}

	public List<Area> getListArea() {
		return listArea;
	}

	public void setListArea(List<Area> listArea) {
		// Replaces the list reference; getCount reports zero while it is null.
		this.listArea = listArea;
	}
}
