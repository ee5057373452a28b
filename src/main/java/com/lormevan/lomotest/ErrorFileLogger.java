/*
 * Appends the stack trace of a Throwable to a fixed log file on external storage. If writing
 * fails, the trace of that failure goes to stderr and the caller is not affected.
 */
package com.lormevan.lomotest;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class ErrorFileLogger {

	private static final String logFile = "/sdcard/logs_exception.log";

	public static void LogError(Throwable t) {

		final File file = new File(logFile);
		FileWriter fstream;
		try {
			// The second argument opens the file in append mode, so earlier traces are kept.
			fstream = new FileWriter(file, true);
			PrintWriter out = new PrintWriter(fstream);
			t.printStackTrace(out);
			out.flush();
			out.close();
			fstream.flush();
			fstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
