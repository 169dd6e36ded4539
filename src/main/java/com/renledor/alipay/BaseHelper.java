/*
 * Two static helpers: one writes a debug-level log line, and the other shows an alert dialog whose
 * one OK button just closes it.
 */
package com.renledor.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class BaseHelper {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void showDialog(Activity context, String title, String msg, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
