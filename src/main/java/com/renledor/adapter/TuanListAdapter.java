/*
 * Binds a paged list of TuanDTO group-buy deals to rows showing name, deal price, struck-through
 * original price, buyer count, distance, id and an image loaded by Universal Image Loader.
 * getCount exposes at most pageSize*currentPage rows. setCurrentPage raises that limit, and
 * setSites replaces the whole data list. Distance text comes from each record's meters string:
 * meters below 1 km, kilometers rounded by getDoublePoint2 above it.
 */
package com.renledor.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.entity.TuanDTO;

import java.util.ArrayList;
import java.util.List;

public class TuanListAdapter extends BaseAdapter {
	
	int currentPage=1;          //显示的页面
	int pageSize=10;			//显示数据的条目数
	/**
	 * setSites takes a raw List, so the element type is not checked when the list is replaced.
	 */
	List<TuanDTO> tuanList=new ArrayList<TuanDTO>();
	LayoutInflater factory;
	protected  ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public TuanListAdapter(LayoutInflater factory,DisplayImageOptions options){
		this.factory=factory;
		this.options=options;
	}
	@Override
	public int getCount() {
		int count;
		// Example: 25 deals on page 2 give 20 rows; page 3 gives all 25.
		if(tuanList.size()>(pageSize*currentPage)){
			count=(pageSize*currentPage);
		}else{
			count=tuanList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the deal; callers reach records through getSites.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows within the current page window are bound, matching the limit in getCount.
		if(position<(pageSize*currentPage)){
			if(convertView==null){
				convertView=factory.inflate(R.layout.main_tuan_list_item, null);
			}
			final ImageView img=(ImageView)convertView.findViewById(R.id.tuan_img);
			TextView tuan_name=(TextView)convertView.findViewById(R.id.tuan_name);
			TextView newPrice=(TextView)convertView.findViewById(R.id.newPrice);
			TextView tgrs=(TextView)convertView.findViewById(R.id.tgrs);
			TextView tuan_distance=(TextView)convertView.findViewById(R.id.tuan_distance);
			TextView oldPrice=(TextView)convertView.findViewById(R.id.oldPrice);
			// Strike-through marks the old price, added to the paint's other flags.
			oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			TextView groupId=(TextView)convertView.findViewById(R.id.groupId);
			groupId.setText(tuanList.get(position).getGroup_id());
			
			imageLoader.displayImage(tuanList.get(position).getGroup_imag(), img, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {	
					// A recycled row drops the previous deal's picture until this one loads.
					img.setBackgroundDrawable(null);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {	
					
				}
				
				// The bitmap becomes the view's background and the foreground image is cleared.
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {	
					img.setImageBitmap(null);
					img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {		
					
				}
			});
			tuan_name.setText(tuanList.get(position).getGroup_name());
			// Prices are shown as received, with only a currency prefix and no rounding.
			newPrice.setText("￥"+tuanList.get(position).getGroup_tuangouprice());
			tgrs.setText(tuanList.get(position).getBuyPeople()+"人购买");
			oldPrice.setText("  ￥"+tuanList.get(position).getGroup_price());
			// Distance arrives as text in meters. The literal text "null" means no distance, and
			// then the distance text is cleared.
			if(!tuanList.get(position).getDistance().equals("null")){
				double km=Double.valueOf(tuanList.get(position).getDistance())/1000;
				if(km<1){
					// Under 1 km the text is cut at the first '.', so "850.7" shows as "850M" and
					// "850" as "850M".
					int location=tuanList.get(position).getDistance().indexOf(".");	
					if(location>=0){
						tuan_distance.setText(tuanList.get(position).getDistance().subSequence(0, location)+"M");		
					}else{
						tuan_distance.setText(tuanList.get(position).getDistance()+"M");
					}				
				}else{					
					// "12340" becomes 12.34 km and shows "12.34KM"; "60000" becomes 60.0 and shows
					// " >50KM".
					double dis=getDoublePoint2(String.valueOf(km));
					if(dis>50){
						tuan_distance.setText(" >50KM");						
					}else{
						tuan_distance.setText(dis+"KM");
					}	
				}					
			}else{
				tuan_distance.setText("");
			}
		}
		return convertView;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public int getDatasSize() {
		return tuanList.size();
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List getSites() {
		return tuanList;
	}
	public void setSites(List tuanList) {
		this.tuanList = tuanList;
	}
	 /**
	  * Rounds parsed text to two decimals: "1.234" becomes 123.4, rounds to 123, and returns 1.23.
	  */
	 public double getDoublePoint2(String distance) {
         double d_dis = Double.valueOf(distance);
         long ll = Math.round(d_dis * 100);
         return ll / 100.0d;
	 }
}
