/*
 * Lists CityArea names in rows, highlighting the row whose index equals the static selected_area
 * with a colored background and a visible line. Other rows have their background cleared and the
 * line hidden. setServiceData replaces the list reference instead of appending.
 */
package com.renledor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledor.R;
import com.renledor.entity.CityArea;

import java.util.List;

public class CityAreaAdapter extends BaseAdapter {
	/**
	 * Null until setServiceData runs; getCount reports zero rows in that case.
	 */
	private List<CityArea> cityAreaList;
	LayoutInflater factory;

	public CityAreaAdapter(LayoutInflater factory) {
		this.factory = factory;
	}

	public int getCount() {
		return cityAreaList == null ? 0 : cityAreaList.size();
	}

	public Object getItem(int position) {
		return cityAreaList.get(position);
	};

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static, so every instance shares it; the default 0 highlights the first area.
	 */
	public static int selected_area = 0;

	public View getView(int position, View conview, ViewGroup parent) {
		if (conview == null) {
			conview = factory.inflate(R.layout.list_servicetype_item, null);
		}
		TextView service_type = (TextView) conview
				.findViewById(R.id.service_type);
		service_type.setText(cityAreaList.get(position).getCityarea());
		ImageView line = (ImageView) conview.findViewById(R.id.line);
		// Text is black in both branches, so only the background and the line tell the selected
		// row apart.
		if (position == selected_area) {

			conview.setBackgroundResource(R.color.serviceChosed);
			service_type.setTextColor(Color.BLACK);
			line.setVisibility(View.VISIBLE);
		} else {

			conview.setBackgroundDrawable(null);
			service_type.setTextColor(Color.BLACK);
			line.setVisibility(View.INVISIBLE);
		}
		return conview;
	}

	public List<CityArea> getServiceData() {
		return cityAreaList;
	}

	public void setServiceData(List<CityArea> serviceData) {
		// Replaces the reference, so the previous list and its rows are dropped.
		this.cityAreaList = serviceData;
	}
}
