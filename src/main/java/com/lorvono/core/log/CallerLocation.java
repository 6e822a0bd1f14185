/*
 * Builds a "[file | line | method] " prefix from one frame of the current thread's call stack.
 */
package com.lorvono.core.log;

public abstract class CallerLocation {

	public static String getFileLineMethod(int depth) {
		// Depth 0 is this method; 1 is its caller.
		StackTraceElement frame = new Exception().getStackTrace()[depth];
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(frame.getFileName());
		sb.append(" | ");
		sb.append(frame.getLineNumber());
		sb.append(" | ");
		sb.append(frame.getMethodName());
		sb.append("]");
		sb.append(" ");
		return sb.toString();
	}


}
