package com.renledor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Base of the app's screens: no title bar, the screen size in pixels, and a toast and a single
 * progress dialog that may be driven from any thread.
 */
public class BaseActivity_NoBar extends Activity implements View.OnClickListener {
	private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	protected int screenWidth;
	protected int screenHeight;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	protected void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity_NoBar.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows msg in the screen's one progress dialog, creating it if none is showing. */
	protected void showProgress(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress == null) {
					final ProgressDialog dialog = new ProgressDialog(BaseActivity_NoBar.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface d) {
							if (progress == dialog) {
								progress = null;
							}
						}
					});
					progress = dialog;
				}
				progress.setMessage(msg);
				if (!progress.isShowing() && !isFinishing()) {
					progress.show();
				}
			}
		});
	}

	/** Closes the progress dialog; does nothing when none is showing. */
	protected void finishProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}

	public boolean isPhoneNum(String s) {
		return PHONE.matcher(s).matches();
	}

	public boolean isEmail(String s) {
		return EMAIL.matcher(s).matches();
	}

	public void onClick(View v) {
	}
}
