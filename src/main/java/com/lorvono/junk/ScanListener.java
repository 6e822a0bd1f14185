/*
 * Callbacks for one scan id: start, section completion, data updates, interruption, each scanned
 * path and end.
 */
package com.lorvono.junk;

public interface ScanListener {
	
	void onScanStart(int id);
	
	void onScanSectionEnd(int id, int type);
	
	void onScanEnd(int id);
	
	/**
	 * 扫描到的垃圾数据有更新
     * @param id
     * @param sectionType
     */
    public void onJunkDataUpdate(int id, int sectionType);

	void onScanInterrupted(int id);

	void onSucScanOnePath(int id,String path);
}
