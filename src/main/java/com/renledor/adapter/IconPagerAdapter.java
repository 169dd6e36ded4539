package com.renledor.adapter;

public interface IconPagerAdapter {

	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Has the same signature as Adapter.getCount, so a pager adapter implementing this interface
	 * satisfies both with one method.
	 */
	int getCount();
}
