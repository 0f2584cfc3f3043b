/*
 * Records an uncaught exception's stack trace in a text file under a folder, then forwards the
 * exception so the normal crash handling still runs. A failure to write the file is only logged
 * and never stops the forwarding.
 */
package com.velvalia.main;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's stack trace to a file in the given folder, then hands the
 * exception on to the next handler: the one given, or else the default handler in place when this
 * one was made.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private final Context context;
	private final File folder;
	private final Thread.UncaughtExceptionHandler next;

	public CrashHandler(Context context, String folder, Thread.UncaughtExceptionHandler next) {
		this.context = context;
		this.folder = new File(folder);
		// The default handler is read once, here, so it is whatever was installed before this
		// object was made; it may still be null, which the check before forwarding allows for.
		this.next = next != null ? next : Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The name has second resolution, e.g. the pattern gives crash_yyyyMMdd_HHmmss.txt. The
		// same string also heads the file's first line.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(folder, "crash_" + time + ".txt");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			out.println(context.getPackageName() + " thread " + thread.getName() + " at " + time);
			throwable.printStackTrace(out);
		} catch (Exception e) {
			Log.e(TAG, "cannot write " + file, e);
		}
		if (next != null) {
			next.uncaughtException(thread, throwable);
		}
	}
}
