/*
 * Carries one found junk item across the event bus, tagged with the scan version that produced it.
 */
package com.lorvono.core.event;

import com.c.a.junk.JunkBean;

public class ScanItemEvent {
	public JunkBean message;
    public int version;
	public ScanItemEvent(JunkBean msg,int version){
		this.message = msg;
        this.version = version;
	}

	public JunkBean getMessage(){
		return this.message;
	}
}
