/*
 * Renders service type rows for a popup: each Type shows its uplabel name, and the row whose index
 * equals the static selected gets the chosen background and a visible line. The icon is picked by
 * position as in the category column, but then hidden on every row. setServiceData appends
 * non-null lists to the list already held.
 */
package com.renledor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledor.R;
import com.renledor.entity.Type;

import java.util.ArrayList;
import java.util.List;

public class PopServiceTypeAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so appends work at once; setServiceData never sets it to null.
	 */
	private List<Type> serviceData = new ArrayList<Type>();
	LayoutInflater factory;

	public PopServiceTypeAdapter(LayoutInflater factory) {
		this.factory = factory;
	}

	public int getCount() {
		return serviceData == null ? 0 : serviceData.size();
	}

	public Object getItem(int position) {
		return serviceData.get(position);
	};

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static and shared by every instance of this adapter, but a separate field from
	 * CatoServiceTypeAdapter.selected; the default 0 marks the first row.
	 */
	public static int selected = 0;

	public View getView(int position, View conview, ViewGroup parent) {
		if (conview == null) {
			conview = factory.inflate(R.layout.list_servicetype_item, null);
		}
		TextView service_type = (TextView) conview
				.findViewById(R.id.service_type);
		service_type.setText(serviceData.get(position).getUplabel_name());
		ImageView line = (ImageView) conview.findViewById(R.id.line);
		ImageView catgoryImg = (ImageView) conview
				.findViewById(R.id.catgoryImg);
		if (position == 0) {
			catgoryImg.setImageResource(R.drawable.ic_category_0);
		} else if (position == 1) {
			catgoryImg.setImageResource(R.drawable.ic_category_10);
		} else if (position == 2) {
			catgoryImg.setImageResource(R.drawable.ic_category_30);
		} else if (position == 3) {
			catgoryImg.setImageResource(R.drawable.ic_category_80);
		} else if (position == 4) {
			catgoryImg.setImageResource(R.drawable.ic_category_20);
		} else if (position == 5) {
			catgoryImg.setImageResource(R.drawable.ic_category_60);
		} else if (position == 6) {
			catgoryImg.setImageResource(R.drawable.ic_category_50);
		} else if (position == 7) {
			catgoryImg.setImageResource(R.drawable.ic_category_45);
		} else if (position == 8) {
			catgoryImg.setImageResource(R.drawable.ic_category_55);
		}
		// Runs for every position, so no icon is ever shown and positions 9 and higher keeping a
		// recycled image make no visible difference.
		catgoryImg.setVisibility(View.GONE);
		if (position == selected) {
			conview.setBackgroundResource(R.color.serviceChosed);
			line.setVisibility(View.VISIBLE);
		} else {
			conview.setBackgroundResource(R.drawable.cat_list_selector);
			line.setVisibility(View.INVISIBLE);
		}
		return conview;
	}

	public List<Type> getServiceData() {
		return serviceData;
	}

	public void setServiceData(List<Type> serviceData) {
		// A null argument is ignored. Otherwise the rows are appended: adding 4 types twice gives
		// 8 rows.
		if (this.serviceData == null || serviceData == null) {
			return;
		}
		this.serviceData.addAll(serviceData);

	}
}
