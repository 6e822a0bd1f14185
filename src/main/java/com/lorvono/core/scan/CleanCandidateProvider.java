/*
 * Lazily created singleton that turns the running-app list into cleaning candidates.
 * getCanCleanList trims process suffixes from names, then drops duplicates, white-listed packages
 * and, when filtering, packages lacking an icon or a non-empty name.
 */
package com.lorvono.core.scan;

import android.content.Context;

import com.lorvono.junk.CleanerManager;
import com.c.a.junk.ItemInfo;
import com.ixvoro.clean.util.AppUtils;
import com.ixvoro.clean.util.AppVersions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanCandidateProvider {
	private static volatile CleanCandidateProvider instance = null;
	

	/**
	 * A package counts as cleanable only when CleanerManager has an icon for it and its name
	 * lookup is non-empty.
	 */
	private boolean isCleanablePackage(String packageName) {
		if (CleanerManager.getInstance(context).getIconBitmap(packageName) != null
		        && !AppUtils.isEmpty(AppVersions.getNameByPackage(context, packageName, false)))
			return true;
		return false;

	}

	private Context context;

	private CleanCandidateProvider(Context context) {
		this.context = context;
		register();
	}

	/**
	 * Double-checked locking on the volatile field; the context from the first call is kept for
	 * all later calls.
	 */
	public static CleanCandidateProvider getInstance(Context context) {
		if (instance == null) {
			synchronized (CleanCandidateProvider.class) {
				if (instance == null)
					instance = new CleanCandidateProvider(context);
			}
		}
		return instance;
	}

	public void register() {
	}

	public ArrayList<ItemInfo> getCanCleanList(boolean filter, boolean includeColonPname) {
		ArrayList<ItemInfo> itemList = AppUtils.getRunningAppList(context, includeColonPname);
		List<String> whiteList = CleanerManager.getInstance(context).getWhiteList();
		Set<String> pkgSet = new HashSet<String>();
		ItemInfo app = null;

		// Walks backwards so remove(i) does not shift entries still to visit. For ["a:x", "a"],
		// index 1 "a" is kept, then index 0 is renamed "a" and removed as a duplicate.
		for (int i = itemList.size() - 1; i >= 0; i--) {
			app = itemList.get(i);
			String packageName = app.name;
			// strip the process suffix from names like "xxxxxx:xxx"
			if (packageName.contains(":")) {
				packageName = packageName.split(":")[0];
				app.name = packageName;
			}
			if (!pkgSet.contains(packageName) && !whiteList.contains(packageName) && (!filter || isCleanablePackage(packageName)))
				pkgSet.add(packageName);
			else
				itemList.remove(i);
		}
		return itemList;
	}
}
