/*
 * Renders the top-level service type column: each Type row shows its uplabel name, an icon picked
 * by position, and, for the row whose index equals the static selected, the chosen background plus
 * a visible line. setServiceData appends to the list already held instead of replacing it, so rows
 * build up across calls. Because selected is static, one value is shared by every instance of this
 * adapter.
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

public class CatoServiceTypeAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so setServiceData can append on its first call.
	 */
	private List<Type> serviceData = new ArrayList<Type>();
	LayoutInflater factory;

	public CatoServiceTypeAdapter(LayoutInflater factory) {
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
	 * Static, so every instance highlights the same index; the default 0 marks the first row.
	 */
	public static int selected = 0;

	public View getView(int position, View conview, ViewGroup parent) {
		if (conview == null) {
			conview = factory.inflate(R.layout.list_servicetype_item_catagory,
					null);
		}
		TextView service_type = (TextView) conview
				.findViewById(R.id.service_type);
		service_type.setText(serviceData.get(position).getUplabel_name());
		ImageView line = (ImageView) conview.findViewById(R.id.line);
		ImageView catgoryImg = (ImageView) conview
				.findViewById(R.id.catgoryImg);
		// Icons are tied to positions 0 to 8. At position 9 or higher the icon is cleared, so a
		// recycled row does not keep the icon it had before.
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
		} else {
			catgoryImg.setImageDrawable(null);
		}
		// Both branches set background and line visibility, so a recycled row drops the highlight
		// it had at its old position.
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
		// Appends: setting 3 types and then 2 more gives 5 rows. Passing null throws from addAll.
		this.serviceData.addAll(serviceData);

	}
}
