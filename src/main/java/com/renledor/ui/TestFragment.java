/*
 * Returns the View handed to newInstance from onCreateView instead of inflating a layout. It keeps
 * mContent across save and restore under KEY_CONTENT. Only newInstance sets view, so an instance
 * created any other way returns null from onCreateView.
 */
package com.renledor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that shows the view handed to it on creation.
 */
public final class TestFragment extends Fragment {

	View view;

	private static final String KEY_CONTENT = "TestFragment:Content";

	private String mContent = "";

	public static TestFragment newInstance(String content, View view) {
		TestFragment fragment = new TestFragment();
		fragment.mContent = content;
		fragment.view = view;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContent is only overwritten when the saved bundle actually holds the key, so otherwise
		// it keeps its current value.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the string is written to the bundle. The view field is not saved.
		outState.putString(KEY_CONTENT, mContent);
	}
}
