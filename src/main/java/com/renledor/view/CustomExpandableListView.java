/*
 * Draws a floating group header over an expandable list, recomputed from the first visible row
 * whenever the list scrolls or lays out. configureHeaderView asks the adapter, when it implements
 * QQHeaderAdapter, for the header's state, lets it fill the header, and positions it. dispatchDraw
 * then paints the header over the rows, and onTouchEvent takes the touches that land on it.
 */
package com.renledor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned over the list, as
 * set by setHeaderView; the next group's row pushes it up. Tapping the pinned header collapses or
 * expands its group.
 */
public class CustomExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * An adapter implements this to drive the pinned header. After a header tap,
	 * setGroupClickStatus records 1 for expanded and 0 for collapsed.
	 */
	public interface QQHeaderAdapter {
		/** 0: no header; 1: header shown at the top; 2: header being pushed up by the next group. */
		int getQQHeaderState(int groupPosition, int childPosition);

		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private QQHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view registers itself as the scroll listener, so a later setOnScrollListener call
		// replaces it and header updates stop.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		// The header is never added as a child. It is only measured, laid out and drawn by hand,
		// so its layout params are set here.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without QQHeaderAdapter leaves mAdapter null, and then the header is never
		// shown.
		mAdapter = adapter instanceof QQHeaderAdapter ? (QQHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, so its measured height is ready
			// for configureHeaderView.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// The header is drawn after the rows, so it covers whatever row lies beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch above the header's bottom edge is consumed, so the rows beneath never get it.
		// Only the lift toggles the group.
		if (mHeaderVisible && ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The group is taken from the first visible row, the same row configureHeaderView
				// reads.
				int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
				if (isGroupExpanded(group)) {
					collapseGroup(group);
					mAdapter.setGroupClickStatus(group, 0);
				} else {
					expandGroup(group);
					mAdapter.setGroupClickStatus(group, 1);
				}
				// Moves the list so the toggled group's row is selected at the top.
				setSelectedGroup(group);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void configureHeaderView(int position) {
		long packed = getExpandableListPosition(position);
		// The header is hidden when there is no header view, no QQHeaderAdapter, no rows, or a
		// position that maps to nothing.
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0
				|| getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			mHeaderVisible = false;
			return;
		}
		int group = getPackedPositionGroup(packed);
		// child is -1 when the first visible row is a group row.
		int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
				? getPackedPositionChild(packed) : -1;
		int state = mAdapter.getQQHeaderState(group, child);
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		// In state 2, the header rises with the first row's bottom edge and fades as it does.
		// Example: height 60 and bottom 45 give y = -15 and alpha = 255*45/60 = 191.
		if (state == 2) {
			int bottom = getChildAt(0).getBottom();
			if (bottom < height) {
				y = bottom - height;
				alpha = 255 * (height + y) / height;
			}
		}
		mHeaderVisible = state != 0;
		if (mHeaderVisible) {
			mAdapter.configureQQHeader(mHeaderView, group, child, alpha);
			// y is 0 or negative, so the header sits at the top or partly above it.
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		}
	}
}
