/*
 * Binds a paged list of SiteInfo records to list rows showing name, rating, average price,
 * distance, id, label and an image that Universal Image Loader fetches asynchronously. The caller
 * replaces the data with setSites and widens the visible window with setCurrentPage. getCount then
 * exposes at most pageSize*currentPage rows, so more rows appear without reloading the data.
 * Prices are rounded by getDoubleD, and distances in meters are formatted with getDoublePoint2.
 * The localCity flag, fixed at construction, makes every row show a fixed ">50KM" distance
 * instead.
 */
package com.renledor.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.entity.SiteInfo;

import java.util.ArrayList;
import java.util.List;

public class SitesAdapter extends BaseAdapter {
	
	/**
	 * Replaced whole by setSites; getSites hands out this same reference, so changes made through
	 * it show on the next getCount.
	 */
	List<SiteInfo> sites=new ArrayList<SiteInfo>();  //分页加载的数据组
	LayoutInflater factory; 
	/**
	 * Starting at 1 means the first 10 rows are visible before any setCurrentPage call.
	 */
	int currentPage=1;          //显示的页面
	int pageSize=10;			//显示数据的条目数
	protected  ImageLoader imageLoader = ImageLoader.getInstance();
	boolean localCity;
	DisplayImageOptions options;
	public SitesAdapter(LayoutInflater factory,boolean localCity,DisplayImageOptions options){
		this.factory=factory;
		this.localCity=localCity;
		this.options=options;
	}
	@Override
	public int getCount() {		
		int count;
		// Example: with 25 records, page 2 gives 20 rows; page 3 would allow 30 but only 25 exist,
		// so 25. An empty list gives 0.
		if(sites.size()>(pageSize*currentPage)){
			count=(pageSize*currentPage);
		}else{
			count=sites.size();
		}		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		 // The row id is the record's goods id, not its position.
		 return sites.get(position).getGoods_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows inside the current page window are filled; getCount keeps the list from asking
		// for rows past it.
		if(position<(pageSize*currentPage)){
			if(convertView==null){
				convertView=factory.inflate(R.layout.list_sites_item, null);
			}
			TextView labelName=(TextView)convertView.findViewById(R.id.labelName);
			final ImageView siteImg=(ImageView)convertView.findViewById(R.id.merchan_img);
			TextView site_name=(TextView)convertView.findViewById(R.id.site_name);
			TextView site_price=(TextView)convertView.findViewById(R.id.site_price);
			TextView site_distance=(TextView)convertView.findViewById(R.id.site_distance);
			TextView site_id=(TextView)convertView.findViewById(R.id.site_id);
			
			RatingBar rateBar=(RatingBar)convertView.findViewById(R.id.rate_bar);
			// Indicator mode makes the stars display-only, so touches cannot change the rating.
			rateBar.setIsIndicator(true);
			float score=(float) sites.get(position).getScore();
			rateBar.setRating(score);
			Log.i("aaa", String.valueOf(score)+"------------score---"+position+"-----" +sites.get(position).getVveragePrice());
			site_name.setText(sites.get(position).getGoods_Name());
			// The int cast means an average below 1, such as 0.5, counts as zero and clears the
			// price; 12.3456 is shown as 12.35 through getDoubleD.
			if((int)sites.get(position).getVveragePrice()!=0){
				site_price.setText("人均:￥"+getDoubleD(sites.get(position).getVveragePrice()));
			}else{
				site_price.setText("");
			}		
			// With localCity set, every row shows ">50KM" and the record's distance is not read.
			if(localCity){
				site_distance.setText(">50KM");
			}else{
				// The distance is in meters. 850.7 gives 0.8507 km and shows "850M" after int
				// truncation; 12340 gives "12.34KM"; 60000 rounds to 60.0 and shows " >50KM".
				double km=Double.valueOf(sites.get(position).getDistance())/1000;
				if(km<1){
					int dis=(int) (km*1000);
					site_distance.setText(String.valueOf(dis)+"M");
				}else{					
					double dis=getDoublePoint2(String.valueOf(km));
					if(dis>50){
						site_distance.setText(" >50KM");
					}else{
						site_distance.setText(String.valueOf(dis)+"KM");
					}								    					
				}		
			} 
			site_id.setText(String.valueOf(sites.get(position).getGoods_id()));
			labelName.setText(sites.get(position).getLabelName());
			// A failed load clears both image and background. A successful load shows the bitmap
			// as the view's background and clears the foreground image.
			imageLoader.displayImage(sites.get(position).getGoods_image(), siteImg, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {						
					
				}  	
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					siteImg.setImageBitmap(null);
					siteImg.setBackgroundDrawable(null);		
				}	
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {	
					siteImg.setImageBitmap(null);
					siteImg.setBackgroundDrawable(new BitmapDrawable(loadedImage));		
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {	
					
				}
			});
		}
		return convertView;
	}
	 /**
	  * Parses the text and rounds to two decimals: "3.14159" becomes 314.159, rounds to 314, and
	  * returns 3.14. Text that is not a number throws NumberFormatException.
	  */
	 public double getDoublePoint2(String distance) {
         double d_dis = Double.valueOf(distance);
         long ll = Math.round(d_dis * 100);
         return ll / 100.0d;
	 }
	 
	 /**
	  * Same two-decimal rounding as getDoublePoint2, applied to a double without parsing.
	  */
	 public double getDoubleD(double d) {
       
         long l = Math.round(d * 100);
         return l / 100.0d;
	 }
	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * Does not call notifyDataSetChanged, so the list only grows after the caller does.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	/**
	 * Unlike getCount, this is the full record count, so comparing the two tells whether more
	 * pages remain.
	 */
	public int getDatasSize() {
		return sites.size();
	}
	public List<SiteInfo> getSites() {
		return sites;
	}
	public void setSites(List<SiteInfo> sites) {
		this.sites = sites;
	}
	
	
}
