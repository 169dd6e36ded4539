/*
 * Puts a logging step in front of the process-wide default uncaught-exception handler. The first
 * getInstance call captures the current default and installs this object. Later calls return that
 * same object without installing again.
 */
package com.renledor.mail;

import android.util.Log;

/** Logs every uncaught exception, then hands it on to the handler that was installed before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandler() {
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, the thread name and stack trace are printed to standard error
		// so the crash still shows.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}
}
