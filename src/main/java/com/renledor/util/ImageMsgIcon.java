/*
 * A FrameLayout that inflates R.layout.imagelayout into itself and shows a count string in its
 * showIconNum TextView. The number passed to either constructor is set immediately, and
 * changeTextviewNum replaces it later. changeBitmap renders a given instance to a Bitmap through
 * its drawing cache, so the badge can be shown as a plain image.
 */
package com.renledor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renledor.R;

/**
 * 图片消息提示数量控件
 * */
public class ImageMsgIcon extends FrameLayout {
	private TextView mTextView;

	/*
	 * 控件初始化方法
	 * */
	public ImageMsgIcon(Context context,String number) {
		super(context);
		
		// Inflating with attachToRoot true makes the layout's views children of this frame. This
		// must happen before initUI, whose findViewById would otherwise return null.
		LayoutInflater.from(context).inflate(R.layout.imagelayout, this, true);
	
		initUI(number);
	}

	/*
	 * 控件初始化方法
	 * */
	private void initUI(String number) {
		mTextView = (TextView) findViewById(R.id.showIconNum);
		mTextView.setVisibility(View.VISIBLE);
		setTextNum(number);
	}

	/*
	 * 控件初始化方法
	 * */
	public ImageMsgIcon(Context context, AttributeSet attrs,String number) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.imagelayout, this, true);

		initUI(number);
	}
	
	/*
	 * 设置textview显示
	 * */
	private void setTextviewShow(){
		mTextView.setVisibility(View.VISIBLE);
		
		invalidate();
	}
	
	/*
	 * 设置textview不显示
	 * */
	private void setTextviewDissmiss(){
		mTextView.setVisibility(View.GONE);
		
		invalidate();
	}
	
	/*
	 * 改变number
	 * */
	public void changeTextviewNum(String number){
		// Only the text changes here; visibility is left as it is, so a hidden TextView stays
		// hidden.
		setTextNum(number);
	
		invalidate();
	}
	
	/*
	 * 调用这个方法之后再调用setImageBitmap（）方法
	 * */
	public Bitmap changeBitmap(ImageMsgIcon resImagIcon){
		// Works on the argument rather than this. UNSPECIFIED measure specs let it take its
		// natural content size, and layout gives it bounds even when it is not attached to a
		// window.
		resImagIcon.setDrawingCacheEnabled(true);
		resImagIcon.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));
		resImagIcon.layout(0, 0,
				resImagIcon.getMeasuredWidth(), resImagIcon.getMeasuredHeight());
		resImagIcon.buildDrawingCache();
		// The returned bitmap belongs to that view's drawing cache, so later cache rebuilds can
		// replace it.
		return resImagIcon.getDrawingCache();
	}
	
	private void setTextNum(String number){
		mTextView.setText(number);
	}
}
