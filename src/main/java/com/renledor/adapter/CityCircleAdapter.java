/*
 * Lists the Circle entries of a CityArea by name, marking the row at circle_selected with orange
 * text. Other rows get gray text and a cleared background. -1 means no row is marked, and setList
 * swaps the data.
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
import com.renledor.entity.CityArea;

import java.util.List;

public class CityCircleAdapter extends BaseAdapter {
	LayoutInflater factory;
	List<CityArea.Circle> list;
	/**
	 * -1 matches no position, so every row starts unmarked until setCircle_selected is called.
	 */
	private int circle_selected = -1;

	public CityCircleAdapter(LayoutInflater factory,
			List<CityArea.Circle> list) {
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
		sort_type.setText(list.get(position).getCircleName());
		Log.i("bbb", circle_selected + "------------------------");
		// Only the text color changes for the selected row; the unselected branch also clears the
		// background and resets the color to gray, so a recycled row goes back to the plain look.
		if (position == circle_selected) {

			sort_type.setTextColor(Color.parseColor("#F48316"));
		} else {
			convertView.setBackgroundDrawable(null);
			sort_type.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	public List<CityArea.Circle> getList() {
		return list;
	}

	public void setList(List<CityArea.Circle> list) {
		// Stores the caller's list itself; nothing is copied.
		this.list = list;
	}

	public int getCircle_selected() {
		return circle_selected;
	}

	public void setCircle_selected(int circle_selected) {
		this.circle_selected = circle_selected;
	}
}
