/*
 * Binds TDService entries to popup rows showing their label name, and marks the row at
 * service_selected with orange text. The other rows get the selector background and gray text. -1
 * means no row is marked, and setList swaps the data.
 */
package com.renledor.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renledor.R;
import com.renledor.entity.TDService;

import java.util.List;

public class PopServiceAdapter extends BaseAdapter {
	LayoutInflater factory;
	List<TDService> list;
	/**
	 * -1 matches no position, so no row is marked until setService_selected is called.
	 */
	private int service_selected = -1;

	public PopServiceAdapter(LayoutInflater factory, List<TDService> list) {
		this.factory = factory;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	};

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = factory.inflate(R.layout.list_service_item, null);
		}
		TextView sort_type = (TextView) convertView.findViewById(R.id.sort_type);
		sort_type.setText(list.get(position).getLabel_name());
		Log.i("bbb", service_selected + "------------------------");
		// The selected branch changes only the text color and keeps whatever background the view
		// already has; the other branch sets both.
		if (position == service_selected) {
			sort_type.setTextColor(Color.parseColor("#F48316"));
		} else {
			convertView.setBackgroundResource(R.drawable.cat_list_press_selector);
			sort_type.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	public List<TDService> getList() {
		return list;
	}

	public void setList(List<TDService> list) {
		// Stores the caller's list itself, so later changes to it appear the next time the rows
		// are drawn.
		this.list = list;
	}

	public int getService_selected() {
		return service_selected;
	}

	public void setService_selected(int service_selected) {
		this.service_selected = service_selected;
	}
}
