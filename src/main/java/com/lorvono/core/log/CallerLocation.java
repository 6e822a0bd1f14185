package com.lorvono.core.log;

public abstract class CallerLocation {

	/**
	 * Index 0 is this method, 1 its caller and 2 the caller's caller. An index past the stack
	 * depth throws.
	 */
	public static String getFileLineMethod(int num) {
		StackTraceElement ste = new Exception().getStackTrace()[num];
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(ste.getFileName());
		sb.append(" | ");
		sb.append(ste.getLineNumber());
		sb.append(" | ");
		sb.append(ste.getMethodName());
		sb.append("]");
		sb.append(" ");
		return sb.toString();
	}


}
