package com.lorvono.core.event;

import android.util.SparseArray;

/**
 * Posted when a scan job ends. jobType is the job's jobCode: 2 for cache scanning, 3 for running
 * apps.
 */
public class JobFinishedEvent {

	// descriptions of the scan jobs, keyed by job type
	private SparseArray<String> jobNames = new SparseArray<String>() {
		{
			put(4, "残留扫描任务");
			put(1, "无用安装包扫描任务");
			put(2, "缓存扫描任务");
			put(5, "系统缓存扫描任务");
			put(3, "内存垃圾扫描任务");
		}
	};

	public int jobType;
	public int version;

	public JobFinishedEvent(int jobType, int version) {
		this.jobType = jobType;
		this.version = version;
	}
}
