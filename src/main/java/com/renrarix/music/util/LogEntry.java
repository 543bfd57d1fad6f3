/*
 * Writes one timestamped item, formatted with ErrorLogger's shared Time; exceptions print their
 * stack trace.
 */
package com.renrarix.music.util;

import java.io.PrintWriter;

class LogEntry {

	void write(PrintWriter out) {
		ErrorLogger.time.set(timestamp);
		out.print(ErrorLogger.time.toString() + " : ");
		if (value instanceof Exception) {
			((Exception) value).printStackTrace(out);
		} else {
			out.println(value);
		}
	}

	long timestamp;
	Object value;
}
