/*
 * Reports the running apps that may be cleaned as one type-4 item, then posts a JobFinishedEvent
 * with job code 3. Candidates come from CleanCandidateProvider with filtering on and
 * process-suffixed names included, minus apps whose names are keys in JunkDeleter's last-cleaned
 * map.
 */
package com.lorvono.junk2;

import android.content.Context;

import com.lorvono.core.bus.EventBus;
import com.lorvono.core.event.JobFinishedEvent;
import com.lorvono.junk.JunkDeleter;
import com.c.a.junk.ItemInfo;
import com.c.a.junk.JunkBean;
import com.lorvono.core.scan.CleanCandidateProvider;

import java.util.List;
import java.util.Map;

public class RunningAppScanJob extends BaseCacheScanJob {

	List<ItemInfo> candidateApps;

	public RunningAppScanJob(Context ctx) {
		super(ctx);
		jobCode = 3;
	}
	
	/**
	 * Iterates backwards so removals do not skip entries.
	 */
	private void removeLastCleanedApps(){
		Map<String,ItemInfo> lastCleanedApps = JunkDeleter.getInstance(context).getLastCleanRunningAppMap();
		for(int i = candidateApps.size() -1; i >= 0; i--){
			ItemInfo candidate = candidateApps.get(i);
			if(lastCleanedApps.containsKey(candidate.name) && candidate.type == candidateApps.get(i).type)
				candidateApps.remove(i);
		}
	}
	

	@Override
	protected void postScanJobFinish() {
		super.postScanJobFinish();
		EventBus.getDefault().post(new JobFinishedEvent(jobCode, version));
	}

	@Override
	public void run() {
		super.run();
		candidateApps = CleanCandidateProvider.getInstance(context)
				.getCanCleanList(true, true);
		removeLastCleanedApps();
		// The bean's size is the sum of the candidates' sizes, and its package name is the first
		// candidate's, left unset when the list is empty.
		JunkBean bean = new JunkBean(4);
		bean.itemInfos = candidateApps;
		bean.size = 0;
        bean.fromCache = true;
		if (candidateApps.size() > 0)
			bean.packageName = candidateApps.get(0).name;
		for (ItemInfo itemInfo : candidateApps)
			bean.size += itemInfo.size;
		sendScanItem(bean);
        postScanJobFinish();
	}

}
