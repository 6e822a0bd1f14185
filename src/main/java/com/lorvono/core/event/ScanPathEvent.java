/*
 * Reports a path being scanned, tagged with the version of the scan.
 */
package com.lorvono.core.event;

public class ScanPathEvent {
	public String path;
	public int version;
	
	public ScanPathEvent(String path, int version){
		this.path = path;
		this.version = version;
	}
	
}
