/*
 * A ListView that loads the next page when scrolling stops on the last row. onScroll records the
 * last visible position; onScrollStateChanged then either advances the wrapped adapter's page to
 * reveal rows it already holds, or advances the page and sends message 50 to the handler to fetch
 * more. Only the two-argument constructor registers the scroll listener.
 */
package com.renledor.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renledor.adapter.SitesAdapter;
import com.renledor.adapter.TuanListAdapter;

public class PollListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Position of the last visible row, header rows included, refreshed on every scroll event.
	 */
	private int visibleLastIndex = 0;
	public static final int SITE=1024;
	public static final int TUAN=1025;
	/**
	 * Stays 0 until setHandler runs; 0 is neither SITE nor TUAN, so the else branch treats the
	 * adapter as a TuanListAdapter.
	 */
	int listType;
	Handler handler;
	public PollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PollListView(Context context) {
		super(context);
	}

	public PollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both indices count header rows. With one header and 10 items, getCount is 11 and the
		// last index is 10; first visible 5 with 6 visible also gives 10, so the check matches.
		int itemsLastIndex = getAdapter().getCount() - 1;
		// Reached the last item while idle: show the next page or ask the handler to load more
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			// The cast requires that a header or footer was added before setAdapter, so that
			// ListView wrapped the adapter; otherwise it throws ClassCastException.
			HeaderViewListAdapter headerAdapter=(HeaderViewListAdapter) getAdapter();
			if(listType==SITE){
				SitesAdapter adapter = (SitesAdapter) headerAdapter.getWrappedAdapter();
				if (adapter != null) {
					int page=adapter.getCurrentPage();
					// When held data exceeds the rows shown, raising the page and redrawing shows
					// more rows without a fetch.
					if (adapter.getDatasSize() > adapter.getCount()) {
						adapter.setCurrentPage(++page);
						adapter.notifyDataSetChanged();
					}else if(adapter.getDatasSize()==adapter.getCount()&&handler!=null){
						adapter.setCurrentPage(++page);
						handler.sendEmptyMessage(50);	
					}	
				}
			}else{
				TuanListAdapter adapter = (TuanListAdapter) headerAdapter.getWrappedAdapter();
				if (adapter != null) {
					int page=adapter.getCurrentPage();
					if (adapter.getDatasSize() > adapter.getCount()) {
						adapter.setCurrentPage(++page);
						adapter.notifyDataSetChanged();
					}else if(adapter.getDatasSize()==adapter.getCount()&&handler!=null){
						adapter.setCurrentPage(++page);
						handler.sendEmptyMessage(50);
						
					}
				}
			}
		}
	}
	/**
	 * listType selects the adapter type: SITE or TUAN.
	 */
	public void setHandler(Handler handler,int listType){
		this.handler=handler;
		this.listType=listType;
	}
}
