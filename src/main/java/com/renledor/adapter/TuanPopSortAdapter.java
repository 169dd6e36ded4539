/*
 * Lists four fixed sort labels for a popup and highlights the one whose text equals the
 * sortSelected string given at construction. Matching is by exact label text, so the caller must
 * pass one of the entries in sort.
 */
package com.renledor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renledor.R;

public class TuanPopSortAdapter extends BaseAdapter{
	LayoutInflater factory;
	String sort[]={"默认排序","距离最近","费用低到高","费用高到低"};
	String sortSelected;
	
	public TuanPopSortAdapter(LayoutInflater factory,String sortSelected){
		this.factory=factory;
		this.sortSelected=sortSelected;
	}
	
	@Override
	public int getCount() {
		return sort.length;
	}
	
	@Override
	public Object getItem(int position) {
		return sort[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=factory.inflate(R.layout.list_service_item, null);
		}
		TextView sort_type=(TextView)convertView.findViewById(R.id.sort_type);
		sort_type.setText(sort[position]);
		// Both branches set the text color, so a recycled row never keeps the highlight; only
		// unselected rows also have their background cleared.
		if(sortSelected.equals(sort[position])){
			sort_type.setTextColor(Color.parseColor("#F48316"));
		}else{
			sort_type.setTextColor(Color.BLACK);
			convertView.setBackgroundDrawable(null);
		}
		return convertView;
	}

}
