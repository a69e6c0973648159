/*
 * A single process-wide instance logs crashes to a file and then passes them on. init must run
 * before any crash, because it stores the Context that uncaughtException reads and installs this
 * handler. The handler that was installed before is kept and receives every exception after the
 * log entry is written, so the platform's usual crash behaviour still follows.
 */
package com.quabenor.android;

import android.content.Context;

import com.quabenor.android.util.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends every uncaught exception to crash.log in the app's files directory, then hands it to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init keeps the first previous handler, so the chain never points at itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Append mode keeps the entries from earlier crashes in the same file.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			writer.println(DateUtils.format("yyyy-MM-dd HH:mm:ss", new Date()) + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
		}
		// This runs even when writing the log failed, so logging never swallows the crash.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
