/*
 * Builds its screen in code: a black ViewPager whose adapter inflates one page per URL on demand.
 * Each page starts an asynchronous load into its ImageView and hides its spinner when the load
 * ends, whether it succeeds or fails. Pages are removed when the pager destroys them. The adapter
 * is set before the pager jumps to the starting page.
 */
package com.renledor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.renledor.R;

import java.util.ArrayList;

/** The pictures of "all", full screen, one a page, opened at "position". */
public class ImagePagerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> all = getIntent().getStringArrayListExtra("all");
		// Decodes at RGB_565, half the memory of ARGB_8888, and caches in memory and on disc so
		// paging back does not reload.
		final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing "all" extra gives an empty pager instead of a crash.
				return all == null ? 0 : all.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
				final ProgressBar spinner = (ProgressBar) page.findViewById(R.id.loading);
				ImageLoader.getInstance().displayImage(all.get(position), (ImageView) page.findViewById(R.id.image), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
							}
						});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// This runs after setAdapter so the pages exist to jump to; ViewPager clamps a position
		// past the end to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
