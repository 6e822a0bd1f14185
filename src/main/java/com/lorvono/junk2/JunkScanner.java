/*
 * Finds storage junk and reports each finding as a JunkBean through sendScanItem: APK files,
 * folders left behind by packages missing from installedApps, paths matched by custom rules or the
 * custom folder map, and the camera thumbnail cache. run performs the folder and APK scans in
 * order, then sets bit 2 of scanFlags. Bit 1 is set by the FileScanner callback or by a delayed
 * task, and the finish event is posted once both bits are set. foundPaths is a scratch set that
 * each grouped scan replaces before filling. setCustomFolderMap and setRootDirInfo must be called
 * before run to have any effect.
 */
package com.lorvono.junk2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.android.apps.cleanrules.CleanRules;
import com.android.apps.cleanrules.rule.CustomFolderRule;
import com.tallalia.resources.ResourceIds;
import com.lorvono.core.bus.EventBus;
import com.lorvono.junk.JunkScanManager;
import com.lorvono.core.event.JobFinishedEvent;
import com.lorvono.core.log.Logger;
import com.c.a.junk.FileEntry;
import com.c.a.junk.JunkBean;
import com.lorvono.core.task.TaskRunner;
import com.ixvoro.clean.util.AppUtils;
import com.ixvoro.clean.util.AppVersions;
import com.ixvoro.clean.util.CustomRule;
import com.ixvoro.clean.util.CustomRuleStore;
import com.ixvoro.clean.util.FileScanner;
import com.ixvoro.clean.util.PathPatterns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Relies on inherited state and helpers from BaseCacheScanJob. This includes context,
 * installedApps (package names as keys), searchPaths (storage roots), jobCode and version. It also
 * uses isFolderEmpty, isIgnorePath, getFolderSize, postScannedPath, sendScanItem, addCustomFolder
 * and addCacheJunkFile. Each leftover-folder check in this class follows the same shape. First,
 * installed package names are tested against a pattern. Then, only if nothing matches, the
 * candidate folder under every search root is reported when it exists, is non-empty and is not an
 * ignored path.
 */
public class JunkScanner extends BaseCacheScanJob {
	/**
	 * Cancellation flag that this class only reads. The recursive collectors, the custom-rule
	 * walk, the build/system data loops and both APK loops check it and return early. Setting it
	 * mid-run therefore stops the current walk, but run still sets the folder-done bit and calls
	 * postScanJobFinish afterwards.
	 */
	public AtomicBoolean cancelled;

	/**
	 * Deduplication set for addApkFile, keyed by the lower-cased absolute path. The stored value
	 * is always 1; only the key matters. It is shared by every APK source (rootDirs, the known APK
	 * folders, leftScanPaths and the FileScanner callback), so an APK found by several of them is
	 * reported once.
	 */
	protected ConcurrentHashMap<String, Integer> addedApkPaths;

	/**
	 * Scratch set of absolute paths for the group currently being collected. Each group scan
	 * assigns a new HashSet before filling it. Because of that, the set handed to addCustomFolder
	 * or sendCacheItem is not cleared by the next group; the next group gets its own set instead.
	 */
	private Set<String> foundPaths;

	/**
	 * Extra directories, supplied by JunkScanManager, whose direct children are checked for APK
	 * files. The set is replaced at the start of every scanForApkFiles call.
	 */
	private Set<String> leftScanPaths;

	/**
	 * Maps a path suffix, appended directly to each search root, to the rule for that folder. The
	 * rule's dbFilesOnly flag chooses between collectDbFiles and collectFiles. The map starts
	 * empty, so scanJunkFolders skips this phase unless setCustomFolderMap supplied entries.
	 */
	private Map<String, CustomFolderRule> customFolderMap;

	/**
	 * Localized label used as both the title and the description of the thumbnail item. It is read
	 * from resources once, in the constructor.
	 */
	private String junkFolderName;

	// Bit 1: APK scan finished or timed out; bit 2: folder scans finished.
	private int scanFlags;

	/**
	 * Individual file paths checked directly by scanForApkFiles. Only entries that end with ".apk"
	 * and exist are used; everything else in the set is ignored.
	 */
	private Set<String> rootDirs;
	/**
	 * Running sum of getFolderSize over the custom rule paths. scanCustomList resets it to zero
	 * before each use, and sendCacheItem reports it as the size of the merged item.
	 */
	long totalSize;

	/**
	 * Only allocates state; nothing is scanned until run. The jobCode set here is the value
	 * postScanJobFinish sends in JobFinishedEvent.
	 */
	public JunkScanner(Context context) {
		super(context);
		this.cancelled = new AtomicBoolean(false);
		this.customFolderMap = new HashMap();
		this.rootDirs = new HashSet();
		this.foundPaths = new HashSet();
		this.leftScanPaths = new HashSet();
		// Uses this.context, which the super constructor must already have set; reading resources
		// here fails if the context is not ready.
		this.junkFolderName = this.context.getResources().getString(ResourceIds.StringIds.junk_thumbnails_folder);
		this.addedApkPaths = new ConcurrentHashMap();
		this.scanFlags = 0;
		this.totalSize = 0L;
		this.jobCode = 1;
	}

	/**
	 * Wraps one leftover folder as a JunkBean and sends it straight away. Every caller first
	 * passes the folder to postScannedPath and computes folderSize with getFolderSize, so the
	 * reported size covers the folder's contents, not the directory entry. title is passed in two
	 * positions and path in two more; the File's path fills another field.
	 */
	private void addFolderItem(File file, String title, String path, long folderSize) {
		sendScanItem(new JunkBean(5, null, folderSize, title, 2, true, path, path, file.getPath(), null));
	}


	/**
	 * Builds the thumbnail item with file.length() first. It then overwrites size with
	 * getFolderSize, because File.length() on a directory does not give the total size of its
	 * contents. itemType and priority are set after construction because the constructor used here
	 * does not take them.
	 */
	private void addThumbnailItem(File file) {
		JunkBean bean = new JunkBean(10, null, file.length(), this.junkFolderName, 2, true, file.getPath(), this.junkFolderName, file.getAbsolutePath(), null);
		bean.itemType = 3;
		bean.size = getFolderSize(file);
		bean.priority = 2;
		sendScanItem(bean);
	}

	/**
	 * Walks a tree depth-first and collects only files whose absolute path ends in "db". It also
	 * collects any directory that has no children or cannot be listed (listFiles returning null).
	 * Directories with children are not added themselves, only their matching descendants. An
	 * exception while listing one directory is logged and only that subtree is skipped.
	 */
	private void collectDbFiles(File file) {
		if (!this.cancelled.get()) {
			if (file.exists()) {
				if (file.isFile()) {
					// The suffix test has no dot, so "cache.db" and "cachedb" both match, while
					// "db.txt" does not. The isEmpty check guards the endsWith call, although
					// getAbsolutePath does not normally return an empty string.
					if (!TextUtils.isEmpty(file.getAbsolutePath()) && file.getAbsolutePath().endsWith("db")) {
						this.foundPaths.add(file.getAbsolutePath());
					}
				} else {
					try {
						File[] files = file.listFiles();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								collectDbFiles(files[i]);
							}
						} else {
							// Example: an empty folder "x" under the walked tree is added as
							// ".../x", but a folder holding "a.txt" adds nothing, because the file
							// fails the suffix test and the folder itself has children.
							this.foundPaths.add(file.getAbsolutePath());
						}
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			}
		}
	}

	/**
	 * Collects every file and every directory in the tree into foundPaths. Unlike collectDbFiles,
	 * no filter is applied and non-empty directories are added too, after their children have been
	 * visited. An OutOfMemoryError while listing a level is swallowed. The directory at that level
	 * is then not added, and the set holds only what was collected so far.
	 */
	private void collectFiles(File file) {
		if (!this.cancelled.get()) {
			if (file.exists()) {
				if (file.isFile()) {
					this.foundPaths.add(file.getAbsolutePath());
				} else {
					try {
						File[] files = file.listFiles();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								collectFiles(files[i]);
							}
						}
						this.foundPaths.add(file.getAbsolutePath());
					} catch (OutOfMemoryError e) {
					}
				}
			}
		}
	}

	/**
	 * Reports the fixed Android/data subfolder under each root only when no installed package
	 * matches the prefix pattern. The loop keeps going after a match; the flag only ever changes
	 * from false to true.
	 */
	private void scanYodawnlaCache() {
		boolean isYodawnlaInstalled = false;
		for (String pkg : this.installedApps.keySet()) {
			if (PathPatterns.isCommonPattern("com.yodawnla(.*)", pkg)) {
				isYodawnlaInstalled = true;
			}
		}

		if (!isYodawnlaInstalled) {
			for (String path : this.searchPaths) {
				// The path joins File.separator and a string that starts with "/". java.io.File
				// collapses the doubled separator when it normalizes the path, so the folder
				// checked is root/Android/data/<name>.
				File file = new File(path + File.separator + "/Android/data/com.yodawnla");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_yodawnla_game_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_yodawnla_game_cache), getFolderSize(file));
				}
			}
		}
	}

	/**
	 * Applies the table from buildFolderRules. For each folder key and each search root, it forms
	 * root + key; the key already starts with "/". If that is a non-empty, non-ignored directory,
	 * it counts the installed packages that match any of the folder's patterns, and reports the
	 * folder only when the count is zero. Any exception, including one from building the table,
	 * ends the whole scan silently, so later keys are not checked.
	 */
	private void scanMappedFolders() {
		try {
			Map<String, Map<String, String>> folderRules = buildFolderRules();
			for (String folder : folderRules.keySet()) {
				for (String root : this.searchPaths) {
					// Reset for every root, although the installed package list does not change
					// between roots. Each root therefore gets the same count for a given folder
					// key.
					int count = 0;
					File file = new File(root + folder);

					if ((file.isDirectory()) && (!isFolderEmpty(file.getAbsolutePath())) && (!isIgnorePath(file.getAbsolutePath()))) {
						Map<String, String> patterns = folderRules.get(folder);
						String description = null;

						// Every installed package is tested against every pattern of the folder.
						// Example: a folder with patterns P1 and P2 and installed packages A and
						// B, where only B matches P2, gives count 1, and the folder is not
						// reported. description ends up as the label of whichever pattern the loop
						// visits last.
						for (String pattern : patterns.keySet()) {
							description = patterns.get(pattern);
							for (String pkg : this.installedApps.keySet()) {
								if(PathPatterns.isCommonPattern(pattern, pkg))
									count++;
							}
						}

						if (count == 0) {
							postScannedPath(file.getAbsolutePath());
							addFolderItem(file, description, description, getFolderSize(file));
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Checks only the .thumbnails folder inside the public DCIM directory of primary external
	 * storage, not each search root. Reports it as one item when listFiles returns at least one
	 * entry. Because the set holds one path and the loop returns after the first hit, at most one
	 * thumbnail item is sent per run.
	 */
	private void scanThumbnails() {
		Set<String> thumbnailPaths = new HashSet();
		thumbnailPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
				+ File.separator + ".thumbnails");

		for (String path : thumbnailPaths) {
			if (this.cancelled.get()) {
				return;
			}

			File file = new File(path);

			if (file.exists() && file.isDirectory()) {
				try {
					File[] files = file.listFiles();
					if (files != null && files.length > 0) {
						// The path is posted before the item is built. addThumbnailItem then
						// computes the full folder size with getFolderSize.
						postScannedPath(path);
						addThumbnailItem(file);
						return;
					}
				} catch (OutOfMemoryError e) {
				}
			}
		}
	}

	/**
	 * Delegates the prefix check to PathPatterns.isCommonPattern with a "(.*)" suffix pattern. A
	 * true result counts as a match.
	 */
	private boolean isLibiitechPackage(String pkg) {
		return PathPatterns.isCommonPattern("com.libiitech(.*)", pkg);
	}

	/**
	 * Unlike the other installed-package loops in this class, this one holds the installedApps
	 * monitor while iterating. Code that synchronizes on the same map cannot change it mid-walk.
	 * The loop does not stop at the first match, so the lock is held for the whole key set.
	 */
	private boolean hasLibiitechPackage() {
		boolean hasLibiitechPackage = false;
		synchronized(this.installedApps) {
			Iterator<String> iterator = this.installedApps.keySet().iterator();
			while (iterator.hasNext()) {
				if (this.isLibiitechPackage(iterator.next())) {
					hasLibiitechPackage = true;
				}
			}
		}

		return hasLibiitechPackage;
	}


	/**
	 * Makes one pass over the installed packages to set five independent flags, then checks the
	 * folders belonging to each flag that is still false. The flags come from an else-if chain, so
	 * a package is only tested against later patterns when it failed the earlier ones. Each flag
	 * stays true once set.
	 */
	private void scanGameResidues() {
		boolean sixSevenPkgInstalled = false;
		boolean sinyeeInstalled = false;
		boolean mominisInstalled = false;
		boolean herocraftInstalled = false;
		boolean translatorInstalled = false;

		for (String pkg : this.installedApps.keySet()) {
			if(PathPatterns.isCommonPattern("com.g6677.android(.*)", pkg) || PathPatterns.isCommonPattern("com.tp.android(.*)", pkg))
				sixSevenPkgInstalled = true;
			else if(PathPatterns.isCommonPattern("com.sinyee(.*)", pkg))
				sinyeeInstalled = true;
			else if(PathPatterns.isCommonPattern("mominis.Generic_Android(.*)", pkg))
				mominisInstalled = true;
			else if(PathPatterns.isCommonPattern("com.herocraft.game(.*)", pkg))
				herocraftInstalled = true;
			else if(PathPatterns.isCommonPattern("com.greenleaf.android.translator(.*)", pkg))
				translatorInstalled = true;
		}

		if (!sixSevenPkgInstalled) {
			for (String path : this.searchPaths) {
				// The folder name is appended after File.separator, so each root is checked for a
				// direct child with this exact name.
				File file = new File(path + File.separator + "6677Game");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_sixseven_game_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_sixseven_game_cache), getFolderSize(file));
				}
			}
		}

		if (!sinyeeInstalled) {
			for (String path : this.searchPaths) {
				File file = new File(path + File.separator + "com.sinyee.babybus");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_sinyee_residual),
							this.context.getResources().getString(ResourceIds.StringIds.junk_sinyee_residual), getFolderSize(file));
				}
			}
		}

		if (!mominisInstalled) {
			for (String path : this.searchPaths) {
				File file = new File(path + File.separator + ".mominis_playscape");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_mominis_residual),
							this.context.getResources().getString(ResourceIds.StringIds.junk_mominis_residual), getFolderSize(file));
				}
			}
		}

		if (!herocraftInstalled) {
			for (String path : this.searchPaths) {
				File file = new File(path + File.separator + "herocraft");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_herocraft_residual),
							this.context.getResources().getString(ResourceIds.StringIds.junk_herocraft_residual), getFolderSize(file));
				}
			}
		}

		// This last group checks two sibling folders under every root. Both are reported with the
		// same label, so a root holding both yields two separate items.
		if (!translatorInstalled) {
			for (String path : this.searchPaths) {
				File file = new File(path + File.separator + "offlineDict");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_greenleaf_translator),
							this.context.getResources().getString(ResourceIds.StringIds.junk_greenleaf_translator), getFolderSize(file));
				}

				file = new File(path + File.separator + "flashcards");
				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_greenleaf_translator),
							this.context.getResources().getString(ResourceIds.StringIds.junk_greenleaf_translator), getFolderSize(file));
				}
			}
		}
	}

	/**
	 * Uses a lower-cased startsWith test instead of PathPatterns. The match therefore ignores
	 * case: "Com.Example.x" and "com.example.x" are treated alike when the fixed prefix is lower
	 * case. Null package keys are skipped.
	 */
	private void scanPokercityResidue() {
		boolean isPokercityInstalled = false;

		for (String pkg : this.installedApps.keySet()) {
			if (pkg != null && pkg.toLowerCase().startsWith("com.pokercity.")) {
				isPokercityInstalled = true;
			}
		}

		if (!isPokercityInstalled) {
			for (String path : this.searchPaths) {
				// Only this one fixed folder per root is checked. The extra folders for the same
				// prefix listed in buildFolderRules are handled separately by scanMappedFolders.
				File file = new File(path + File.separator + "pokercity");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_pokercity_residual),
							this.context.getResources().getString(ResourceIds.StringIds.junk_pokercity_residual), getFolderSize(file));
				}
			}
		}
	}

	/**
	 * The candidate is a nested path, "gameloft/games", under each root. Only that inner folder is
	 * reported; its parent and any siblings are left alone.
	 */
	private void scanGameloftCache() {
		boolean isGameloftInstalled = false;

		for (String pkg : this.installedApps.keySet()) {
			if (PathPatterns.isCommonPattern("com.gameloft(.*)", pkg)) {
				isGameloftInstalled = true;
			}
		}

		if (!isGameloftInstalled) {
			for (String path : this.searchPaths) {
				File file = new File(path + File.separator + "gameloft/games");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_gameloft_game_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_gameloft_game_cache), getFolderSize(file));
				}
			}
		}
	}


	// Residual Tuomi, Sygic and Aura folders
	private void scanAuraSygicCache() {
		// This flag uses an exact containsKey lookup. The other two flags below use PathPatterns,
		// so only this one needs the full package name to be installed.
		boolean isAuraInstalled = this.installedApps.containsKey("com.aideronrobotics.android.aura");
		boolean isSygicInstalled = false;
		boolean isTuomiInstalled = false;

		for (String pkg : this.installedApps.keySet()) {
			// This pattern ends in ".*" rather than "(.*)"; both forms are passed unchanged to
			// PathPatterns.isCommonPattern.
			if (PathPatterns.isCommonPattern("com.sygic.*", pkg)) {
				isSygicInstalled = true;
			}
			// Either of two prefixes sets the third flag, and only that flag gates the third
			// folder. The two flags above do not affect it.
			if (PathPatterns.isCommonPattern("com.tuomi(.*)", pkg) || PathPatterns.isCommonPattern("com.tencent.tmgp(.*)", pkg)) {
				isTuomiInstalled = true;
			}
		}

		// Checked independently of the branches below. The third folder can be reported whatever
		// the other two flags are.
		if (!isTuomiInstalled) {
			for (String root : this.searchPaths) {
				String tuomiPath = root + "/tuo3";
				File tuomiFile = new File(tuomiPath);

				if (tuomiFile.exists() && tuomiFile.isDirectory() && !isFolderEmpty(tuomiFile.getAbsolutePath())
						&& !isIgnorePath(tuomiFile.getAbsolutePath())) {
					postScannedPath(tuomiFile.getAbsolutePath());
					addFolderItem(tuomiFile, this.context.getResources().getString(ResourceIds.StringIds.junk_tuomi_game),
							this.context.getResources().getString(ResourceIds.StringIds.junk_tuomi_game), getFolderSize(tuomiFile));
				}
			}
		}

		// Decision table for the two remaining folders. Neither package installed: both the first
		// and the second folder are reported. Only the exact-name package installed: only the
		// first folder is reported. The pattern-matched vendor installed: neither is reported,
		// because both branches require that flag to be false.
		if (!isAuraInstalled && !isSygicInstalled) {
			for (String root : this.searchPaths) {
				String sygicPath = root + "/Sygic";
				String auraPath = root + "/Aura";
				File sygicFile = new File(sygicPath);

				// Both folders share one label, so when both exist a root produces two separate
				// items with the same description.
				if (sygicFile.exists() && sygicFile.isDirectory() && !isFolderEmpty(sygicFile.getAbsolutePath())
						&& !isIgnorePath(sygicFile.getAbsolutePath())) {
					postScannedPath(sygicFile.getAbsolutePath());
					addFolderItem(sygicFile, this.context.getResources().getString(ResourceIds.StringIds.junk_aura_game_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_aura_game_cache), getFolderSize(sygicFile));
				}

				File auraFile = new File(auraPath);
				if (auraFile.exists() && auraFile.isDirectory() && !isFolderEmpty(auraFile.getAbsolutePath())
						&& !isIgnorePath(auraFile.getAbsolutePath())) {
					postScannedPath(auraFile.getAbsolutePath());
					addFolderItem(auraFile, this.context.getResources().getString(ResourceIds.StringIds.junk_aura_game_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_aura_game_cache), getFolderSize(auraFile));
				}
			}
		} else if (isAuraInstalled && !isSygicInstalled) {
			for (String path : this.searchPaths) {
				String sygicPath = path + "/Sygic";
				File sygicFile = new File(sygicPath);
				if (sygicFile.exists() && sygicFile.isDirectory() && !isFolderEmpty(sygicFile.getAbsolutePath())
						&& !isIgnorePath(sygicFile.getAbsolutePath())) {
					postScannedPath(sygicFile.getAbsolutePath());
					addFolderItem(sygicFile, this.context.getResources().getString(ResourceIds.StringIds.junk_aura_game_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_aura_game_cache), getFolderSize(sygicFile));
				}
			}
		}
	}

	/**
	 * Resets totalSize before loading the stored custom rules, so the size never carries over from
	 * an earlier run. With an empty list, nothing is scanned and no merged item is sent.
	 * foundPaths also keeps its previous reference in that case.
	 */
	private void scanCustomList() {
		this.totalSize = 0L;
		ArrayList<CustomRule> pathList = CustomRuleStore.getAllCustomList(this.context);
		if (pathList.size() > 0) {
			scanCustomEntries(pathList);
		}
	}

	/**
	 * For each root, lists the direct subdirectories of root + subFolderPath and builds a package
	 * name as filterPrefix + the subdirectory name. It reports a subdirectory when that exact name
	 * is not an installed key, the folder is non-empty and its path is not ignored. Example:
	 * prefix "a.b." and a subdirectory "game1" give "a.b.game1". The local named applicationId
	 * holds a path, not a package. Any exception ends only the current root's listing.
	 */
	private void scanSubfolders(String filterPrefix, String subFolderPath, String description) {
		for (String path : this.searchPaths) {
			String applicationId = path + subFolderPath;
			File folder = new File(applicationId);

			if (folder.exists() && folder.isDirectory()) {
				try {
					File[] files = folder.listFiles();
					if (files != null) {
						for (File subFile : files) {
							if (subFile != null && subFile.exists() && subFile.isDirectory()) {
								String packageName = filterPrefix + subFile.getName();
								// An exact map lookup, so the directory name must match the
								// package suffix exactly, including case.
								if (!this.installedApps.containsKey(packageName) && !isFolderEmpty(subFile.getAbsolutePath())
										&& !isIgnorePath(subFile.getAbsolutePath())) {
									postScannedPath(subFile.getAbsolutePath());
									addFolderItem(subFile, description,
											description, getFolderSize(subFile));
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Checks the applicationId pattern against installed packages first and does nothing when any
	 * package matches. With useFolderFilter false, the folder root + subFolderPath is reported as
	 * a whole. With true, each child directory whose lower-cased name starts with applicationId is
	 * reported; startsWith compares literally, so wildcard characters in applicationId are treated
	 * as plain text. Both calls in this class pass false.
	 */
	private void scanFolderPattern(String applicationId, String subFolderPath, String description, boolean useFolderFilter) {
		boolean isPackageInstalled = false;
		for (String pkg : this.installedApps.keySet()) {
			if(PathPatterns.isCommonPattern(applicationId, pkg)) {
				isPackageInstalled = true;
			}
		}

		if (!isPackageInstalled) {
			for (String path : this.searchPaths) {
				String applicationPath = path + subFolderPath;
				File applicationFolder = new File(applicationPath);

				if (applicationFolder.exists() && applicationFolder.isDirectory()) {
					try {
						if (useFolderFilter) {
							File[] files = applicationFolder.listFiles();
							if (files != null) {
								for (File folder : files) {
									// Only the child's name is lower-cased, so an applicationId
									// containing upper-case letters never satisfies startsWith
									// here.
									if (folder != null && folder.exists() && folder.isDirectory() && folder.getName().toLowerCase().startsWith(applicationId)
											&& !isFolderEmpty(folder.getAbsolutePath())
											&& !isIgnorePath(folder.getAbsolutePath())) {
										postScannedPath(folder.getAbsolutePath());
										addFolderItem(folder, description, description, getFolderSize(folder));
									}
								}
							}
						} else if (!isFolderEmpty(applicationFolder.getAbsolutePath())
								&& !isIgnorePath(applicationFolder.getAbsolutePath())) {
							postScannedPath(applicationFolder.getAbsolutePath());
							addFolderItem(applicationFolder, description, description, getFolderSize(applicationFolder));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Runs two independent checks in one method. The first uses one flag built from two prefixes
	 * and covers a hidden folder under each root plus the per-package subfolders of a nested
	 * folder. The second uses a count of packages matching another prefix and covers a hidden
	 * folder whose name contains a space. Everything sits in one try block, so any exception ends
	 * the rest of the method silently.
	 */
	private void scanQQGameResidue() {
		try {
			boolean isQQGameInstalled = false;
			int mobileSystemsTotal = 0;

			for (String pkg : this.installedApps.keySet()) {
				if (PathPatterns.isCommonPattern("com.tencent.qqgame(.*)", pkg)
						|| PathPatterns.isCommonPattern("com.qqgame(.*)", pkg)) {
					isQQGameInstalled = true;
				}

				if (PathPatterns.isCommonPattern("com.mobisystems(.*)", pkg)) {
					mobileSystemsTotal++;
				}
			}

			if (!isQQGameInstalled) {
				for (String root : this.searchPaths) {
					File file = new File(root + File.separator + ".QQGame");
					if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
							&& !isIgnorePath(file.getAbsolutePath())) {
						postScannedPath(file.getAbsolutePath());
						addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_qq_game_residual),
								this.context.getResources().getString(ResourceIds.StringIds.junk_qq_game_residual), getFolderSize(file));
					}

					// Each subdirectory name is turned into a package name by prepending a fixed
					// prefix. The subdirectory is reported when that exact package is not
					// installed, it is non-empty and it is not ignored. Example: subfolder "abc"
					// is checked as "<prefix>abc".
					File tencentFile = new File(root + File.separator + "/tencent/QQGame");
					if (tencentFile.exists() && tencentFile.isDirectory()) {
						for (File subFile : tencentFile.listFiles()) {
							if (subFile != null && subFile.isDirectory()) {
								String pkgName = "com.qqgame." + subFile.getName();
								if (!this.installedApps.keySet().contains(pkgName)
										&& !isFolderEmpty(subFile.getAbsolutePath())
										&& !isIgnorePath(subFile.getAbsolutePath())) {
									postScannedPath(subFile.getAbsolutePath());
									addFolderItem(subFile, this.context.getResources().getString(ResourceIds.StringIds.junk_qq_game_residual),
											this.context.getResources().getString(ResourceIds.StringIds.junk_qq_game_residual), getFolderSize(subFile));
								}
							}
						}
					}
				}
			}

			// The count plays the role of a boolean: any non-zero value skips this branch
			// entirely.
			String mobileSystemsfoldername = "/.Mobile Systems";
			if (mobileSystemsTotal == 0) {
				for (String root : this.searchPaths) {
					File mobileSystemsFile = new File(root + mobileSystemsfoldername);
					if (mobileSystemsFile.exists() && mobileSystemsFile.isDirectory()
							&& !isFolderEmpty(mobileSystemsFile.getAbsolutePath())
							&& !isIgnorePath(mobileSystemsFile.getAbsolutePath())) {
						// Inside the parent folder, only subdirectories whose own names match the
						// same package pattern are reported. The parent itself is never reported
						// here.
						File[] files = mobileSystemsFile.listFiles();
						if (files != null && files.length > 0) {
							for (File subFile : files) {
								if (subFile != null && subFile.exists() && subFile.isDirectory()
										&& !isFolderEmpty(subFile.getAbsolutePath())
										&& !isIgnorePath(subFile.getAbsolutePath())
										&& PathPatterns.isCommonPattern("com.mobisystems(.*)", subFile.getName())) {
									postScannedPath(subFile.getAbsolutePath());
									addFolderItem(subFile, "sb", "sb", getFolderSize(subFile));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private boolean isDegooPackage(String pkg) {
		return PathPatterns.isCommonPattern("com.degoo.android(.*)", pkg);
	}

	/**
	 * Works the opposite way from the other residue scans. When matching packages are installed,
	 * the hidden .tmp subfolder is passed to addCacheJunkFile once for each matching package, so
	 * two installed packages attach the same folder twice. When none are installed, the whole
	 * parent folder is reported as residue through addFolderItem instead. Only the residue branch
	 * calls postScannedPath.
	 */
	private void scanDegooGame() {
		List<String> degooPackageNames = new ArrayList();
		for (String pkg : this.installedApps.keySet()) {
			if (isDegooPackage(pkg)) {
				degooPackageNames.add(pkg);
			}
		}

		if (degooPackageNames.size() > 0) {
			for (String path : this.searchPaths) {
				File tmpFolder = new File(path + File.separator + "DegooGame/.tmp");

				if (tmpFolder.exists() && tmpFolder.isDirectory() && !isFolderEmpty(tmpFolder.getAbsolutePath())
						&& !isIgnorePath(tmpFolder.getAbsolutePath())) {
					for (String packageName : degooPackageNames) {
						// The empty string and the literal flags and size are passed as given;
						// what addCacheJunkFile does with them is defined in the base class.
						addCacheJunkFile(tmpFolder, "", packageName, this.context.getString(ResourceIds.StringIds.junk_degoo_game_cache), false,
								true, 0L);
					}
				}
			}
		} else {
			for (String path : this.searchPaths) {
				File file = new File(path + File.separator + "DegooGame");

				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())
						&& !isIgnorePath(file.getAbsolutePath())) {
					postScannedPath(file.getAbsolutePath());
					addFolderItem(file, this.context.getResources().getString(ResourceIds.StringIds.junk_degoo_game_residual),
							this.context.getResources().getString(ResourceIds.StringIds.junk_degoo_game_residual), getFolderSize(file));
				}
			}
		}
	}

	/**
	 * Turns stored custom rules into one merged cache item. Each existing rule path adds
	 * getFolderSize to totalSize. Directories are walked with scanDirectoryByRule and are added
	 * themselves only when includeFolder is set, while a plain file path is added directly. Null
	 * rules and empty paths are skipped. Cancelling returns before sendCacheItem, so a partial set
	 * is never sent.
	 */
	private void scanCustomEntries(ArrayList<CustomRule> pathList) {
		File file;
		this.foundPaths = new HashSet();

		for (CustomRule pathEntry : pathList) {
			if (this.cancelled.get()) {
				return;
			}
			if (pathEntry != null && !TextUtils.isEmpty(pathEntry.path)) {
				file = new File(pathEntry.path);
				if (file.exists()) {
					// The size is taken from the whole rule path before any filtering. The
					// reported total can therefore be larger than the combined size of the paths
					// actually added. Example: a folder holding 3 MB of which only 1 MB are
					// matching files still adds 3 MB.
					this.totalSize = this.totalSize + getFolderSize(file);
					if (file.isDirectory()) {
						scanDirectoryByRule(pathEntry.path, pathEntry, pathEntry.skipSubFolders);
						// With includeFolder false, the directory path itself is left out; only
						// the entries found by the walk are kept.
						if (!pathEntry.includeFolder) {
							continue;
						}
					}
					this.foundPaths.add(pathEntry.path);
				}
			}
		}

		if (this.foundPaths.size() > 0) {
			sendCacheItem(this.foundPaths, this.totalSize);
		}
	}

	/**
	 * Recursive walk under one rule. When skipSubFolders is false, each subdirectory is added and
	 * then descended into. When it is true, subdirectories are neither added nor entered, so only
	 * direct files of rootDir are considered. OutOfMemoryError and StackOverflowError from
	 * listFiles end only the current level. The cancelled flag is checked before each entry.
	 */
	private void scanDirectoryByRule(String rootDir, CustomRule pathInfo, boolean skipSubFolders) {
		if (!this.cancelled.get()) {
			File rootFile = new File(rootDir);
			if (!rootFile.exists() || !rootFile.isDirectory()) {
				return;
			}

			File[] files = null;
			try {
				files = rootFile.listFiles();
			} catch (OutOfMemoryError e) {
				return;
			} catch (StackOverflowError e) {
				return;
			}

			if (files != null && files.length > 0) {
				for (File file : files) {
					if (this.cancelled.get()) {
						return;
					}
					if (file != null && file.exists()) {
						if (file.isDirectory()) {
							if (!skipSubFolders) {
								this.foundPaths.add(file.getAbsolutePath());
								scanDirectoryByRule(file.getAbsolutePath(), pathInfo, skipSubFolders);
							}
						} else if (pathInfo.matchAllFiles || pathInfo.extensions != null && pathInfo.extensions.size() > 0
								&& pathInfo.extensions.contains(getFileExtension(file))) {
							this.foundPaths.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the text after the last dot. It returns "" when there is no dot or the only leading
	 * dot is at index 0, so a hidden file such as ".nomedia" has no extension. Examples: "a.b.log"
	 * gives "log", while "name." gives "", because nothing follows the dot.
	 */
	private String getFileExtension(File file) {
		String fileName = file.getName();
		if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) {
			return "";
		}
		return fileName.substring(file.getName().lastIndexOf(".") + 1);
	}


	/**
	 * Sends all collected custom-rule paths as one item: the path set goes into mergedPaths and
	 * the precomputed total into size. The bean is built with null or empty path fields because
	 * the individual paths travel in the set.
	 */
	private void sendCacheItem(Set<String> foundPaths, long totalSize) {
		JunkBean junkBean = new JunkBean(2, null, 0L, null, 2, true, null, "", "", null);
		junkBean.itemType = 41;
		junkBean.mergedPaths = foundPaths;
		junkBean.size = totalSize;
		junkBean.priority = 2;
		sendScanItem(junkBean);
	}


	/**
	 * Runs the folder phases in a fixed order. First, entries of the custom folder map under each
	 * root. Second, stored custom rules. Third, a folder gated on the absence of one package
	 * prefix. Fourth, the named residue scans. Last, the children of data/build and system/data
	 * under each root. The custom-rule phase and the residue block are each wrapped so that an
	 * exception skips only that block.
	 */
	private void scanJunkFolders() {
		// The cancelled flag is checked once per map key. A cancel seen here returns from the
		// whole method, so none of the later phases run.
		for (String applicationId : this.customFolderMap.keySet()) {
			if (!this.cancelled.get()) {
				for (String path : this.searchPaths) {
					String applicationPath = path + applicationId;
					// The ignore check runs on the joined path before the existence check, so an
					// ignored path is never touched on disk.
					if (!isIgnorePath(applicationPath)) {
						File file = new File(applicationPath);
						if (file.exists()) {
							// A fresh set for each root and key pair makes every addCustomFolder
							// call receive only the paths from that one folder.
							this.foundPaths = new HashSet();
							postScannedPath(applicationPath);
							if (!this.customFolderMap.get(applicationId).dbFilesOnly) {
								collectFiles(file);
							} else {
								collectDbFiles(file);
							}
							// The rule is looked up again by key and passed along, so
							// addCustomFolder sees the same rule that chose the collector.
							addCustomFolder(this.foundPaths, file, this.customFolderMap.get(applicationId));
						}
					}
				}
			} else {
				return;
			}
		}

		try{
			// Failures in the custom-rule phase are swallowed, so they do not stop the folder
			// phases that follow.
			this.scanCustomList();
		}catch (Exception e){
		}
		
		// Each root is checked for a fixed folder that is reported as cache only while no
		// installed package matches the prefix tested by the helper. Unlike most checks here,
		// there is no isDirectory test, so a plain file with that name could pass the exists
		// check.
		if (!hasLibiitechPackage()) {
			Iterator<String> rootIterator = this.searchPaths.iterator();
			while (rootIterator.hasNext()) {
				String root = rootIterator.next();
				File iCloudZoneCache = new File(root + File.separator + "icloudzone");
				if (iCloudZoneCache.exists()
						&& !isFolderEmpty(iCloudZoneCache.getAbsolutePath())
						&& !isIgnorePath(iCloudZoneCache.getAbsolutePath())) {
					postScannedPath(iCloudZoneCache.getAbsolutePath());
					addFolderItem(iCloudZoneCache,
							this.context.getResources().getString(ResourceIds.StringIds.junk_icloud_zone_cache),
							this.context.getResources().getString(ResourceIds.StringIds.junk_icloud_zone_cache),
							getFolderSize(iCloudZoneCache));
				}
			}
		}

		// These calls share one try block, so an exception thrown by one skips every call listed
		// after it for this run.
		try {
			scanDegooGame();
			scanGameResidues();
			scanPokercityResidue();
			scanGameloftCache();
			scanYodawnlaCache();
			// The trailing dot in the prefix lets each subfolder name be appended directly to form
			// a full package name.
			scanSubfolders("vn.weplay.", "/WePlay", this.context.getResources().getString(ResourceIds.StringIds.junk_weplay_game_cache));
			scanAuraSygicCache();
			// Passing false reports the whole folder rather than filtering its children by name.
			scanFolderPattern("com.glu.*", "/Android/data/com.glu.android.gwallet", this.context.getResources().getString(ResourceIds.StringIds.junk_glu_gwallet_residual), false);
			scanFolderPattern("com.tuyoo.*", "/data/data/com.tuyoo.game", this.context.getResources().getString(ResourceIds.StringIds.junk_tuyoo_game_residual), false);
			scanQQGameResidue();
		} catch (Exception e) {}
		
		// Looks at direct children of data/build, and then of system/data, under each root. Each
		// child whose name passes isCommonRulePattern and is not an installed app is collected
		// with collectFiles and reported with a label built on the spot. system/data is examined
		// only for roots whose data/build exists and lists at least one entry, because the
		// continue statements and the nesting skip it otherwise.
		try {
			for (String filePath : this.searchPaths) {
				String buildPath = filePath + File.separator + "data/build";
				File buildFile = new File(buildPath);
				if (buildFile.exists()) {
					try {
						File[] files = buildFile.listFiles();
						if (files == null) {
							continue;
						}
						if (files.length == 0) {
							continue;
						}

						for (File file : files) {
							if (this.cancelled.get()) {
								// A cancel here returns from the whole method, not just from this
								// root.
								return;
							}
							if (file != null && file.exists()) {
								String fileName = file.getName();
								// The child's name, not its path, is what gets tested against the
								// rule patterns and the installed package list.
								if (!TextUtils.isEmpty(fileName) && isCommonRulePattern(fileName)
										&& !isAppInstalled(fileName)) {
									file = new File(buildPath + File.separator + fileName);
									if (file.exists() && !isIgnorePath(file.getAbsolutePath()) && !isFolderEmpty(file.getAbsolutePath())) {
										this.foundPaths = new HashSet();
										// Only the bare child name is posted here, while most
										// other scans post an absolute path.
										postScannedPath(fileName);
										collectFiles(file);
										// The rule is built with just the folder path and a label.
										// collectFiles is used because this branch does not
										// consult a dbFilesOnly flag.
										addCustomFolder(this.foundPaths, file, new CustomFolderRule(file.getAbsolutePath(),
												this.context.getString(ResourceIds.StringIds.junk_useless_game_cache)));
									}
								}
							}
						}
						// Built for the same root as data/build, inside that root's loop
						// iteration.
						String systemDataPath = filePath + File.separator + "system/data";
						File systemDataFile = new File(systemDataPath);

						if (systemDataFile.exists()) {
							try {
								files = systemDataFile.listFiles();
								if (files == null) {
									continue;
								}
								if (files.length == 0) {
									continue;
								}
								// Same selection as for data/build: the name must pass
								// isCommonRulePattern and must not be an installed app, and the
								// folder must exist, be non-empty and not be ignored.
								for (File entry : files) {
									if (this.cancelled.get()) {
										return;
									}
									if (entry != null && entry.exists()) {
										String entryName = entry.getName();
										if (!TextUtils.isEmpty(entryName) && isCommonRulePattern(entryName) && !isAppInstalled(entryName)) {
											entry = new File(systemDataPath + File.separator + entryName);
											if (entry.exists() && !isIgnorePath(entry.getAbsolutePath())
													&& !isFolderEmpty(entry.getAbsolutePath())) {
												this.foundPaths = new HashSet();
												postScannedPath(entryName);
												collectFiles(entry);
												addCustomFolder(this.foundPaths, entry, new CustomFolderRule(entry.getAbsolutePath(),
														this.context.getString(ResourceIds.StringIds.junk_useless_game_cache)));
											}
										}
									}
								}
							} catch (OutOfMemoryError e) {
							}
						}
					} catch (OutOfMemoryError e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a new table on every call. Keys are path suffixes starting with "/" that
	 * scanMappedFolders appends directly to each search root. Values map installed-package
	 * patterns to a localized label. A key is acted on only when the joined path is a non-empty,
	 * non-ignored directory. Any installed package matching any pattern of that key suppresses the
	 * report. Each key receives its own new ArrayMap, so reusing the rules variable never
	 * overwrites a map that has already been stored.
	 */
	private Map<String, Map<String, String>> buildFolderRules() {
		Map<String, Map<String, String>> folderRules = new ArrayMap<>();

		Map<String, String> rules = new ArrayMap<>();
		rules.put("com.greenleaf.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_junk_greenlife_apps));
		folderRules.put("/offlineDict", rules);

		rules = new ArrayMap<>();
		rules.put("com.greenleaf.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_junk_greenlife_apps));
		folderRules.put("/flashcards", rules);

		rules = new ArrayMap<>();
		rules.put("jp.mbga.*", this.context.getResources().getString(ResourceIds.StringIds.junk_junk_dena_co_ltd));
		folderRules.put("/.dena/mobage", rules);

		rules = new ArrayMap<>();
		rules.put("com.herocraft.*", this.context.getResources().getString(ResourceIds.StringIds.junk_junk_hero_craft));
		folderRules.put("/herocraft", rules);

		rules = new ArrayMap<>();
		rules.put("mominis.Generic_Android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_junk_play_scape));
		folderRules.put("/.mominis_playscape", rules);

		rules = new ArrayMap<>();
		rules.put("com.zoiper.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_securax_ltd));
		folderRules.put("/zoiper", rules);

		rules = new ArrayMap<>();
		rules.put("com.acer.*", this.context.getResources().getString(ResourceIds.StringIds.junk_acer_inc));
		folderRules.put("/AOP/acer", rules);

		rules = new ArrayMap<>();
		rules.put("com.xunlei.*", this.context.getResources().getString(ResourceIds.StringIds.junk_xun_lei));
		folderRules.put("/CLOUDPLAY", rules);

		rules = new ArrayMap<>();
		rules.put("com.xunlei.*", this.context.getResources().getString(ResourceIds.StringIds.junk_xun_lei));
		folderRules.put("/.thunder_backup", rules);

		rules = new ArrayMap<>();
		rules.put("com.netease.*", this.context.getResources().getString(ResourceIds.StringIds.junk_netease_game));
		folderRules.put("/netease/mpay/preference", rules);

		rules = new ArrayMap<>();
		rules.put("com.pk51.snk.*", this.context.getResources().getString(ResourceIds.StringIds.junk_kof97));
		folderRules.put("/51PK", rules);

		rules = new ArrayMap<>();
		rules.put("org.cocos2d.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fishingjoy3));
		folderRules.put("/Android/data/com.cocospay", rules);

		rules = new ArrayMap<>();
		rules.put("com.ubisoft.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ubisoft_entertainment));
		folderRules.put("/ubisoft", rules);

		rules = new ArrayMap<>();
		rules.put("com.KodGames.QinMoon.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cyou));
		folderRules.put("/QinMoonMBI", rules);

		rules = new ArrayMap<>();
		rules.put("com.dreambrother.*", this.context.getResources().getString(ResourceIds.StringIds.junk_superdream_info_company));
		folderRules.put("/com.dreambrother", rules);

		rules = new ArrayMap<>();
		rules.put("com.kongregate.mobile.*", this.context.getResources().getString(ResourceIds.StringIds.junk_kongregate));
		folderRules.put("/.kongregate", rules);

		rules = new ArrayMap<>();
		rules.put("com.pocketgems.android.secretpassages.*", this.context.getResources().getString(ResourceIds.StringIds.junk_pocketgems));
		folderRules.put("/pocketgems", rules);

		rules = new ArrayMap<>();
		rules.put("com.scoompa.*", this.context.getResources().getString(ResourceIds.StringIds.junk_scoompa));
		folderRules.put("/scoompa_backup_id", rules);

		rules = new ArrayMap<>();
		rules.put("com.netease.*", this.context.getResources().getString(ResourceIds.StringIds.junk_netease_game));
		folderRules.put("/netease/mcount/logs", rules);

		rules = new ArrayMap<>();
		rules.put("com.runtastic.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_runtastic));
		folderRules.put("/runtastic", rules);

		rules = new ArrayMap<>();
		rules.put("eu.livesport.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mismarcadores));
		folderRules.put("/flashscore", rules);

		rules = new ArrayMap<>();
		rules.put("com.bf.*", this.context.getResources().getString(ResourceIds.StringIds.junk_bf_game));
		folderRules.put("/bianfeng", rules);

		rules = new ArrayMap<>();
		rules.put("jp.colopl.*", this.context.getResources().getString(ResourceIds.StringIds.junk_colopl));
		folderRules.put("/Colopl", rules);

		rules = new ArrayMap<>();
		rules.put("com.YouXin.sunny.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hi_kitties));
		folderRules.put("/Sunnykitty", rules);

		rules = new ArrayMap<>();
		rules.put("com.YouXin.sunny.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hi_dogs));
		folderRules.put("/SunnyPuppies", rules);

		// With several patterns in one map, a match on any one of them is enough to keep this
		// folder from being reported.
		rules = new ArrayMap<>();
		rules.put("com.palmple.*", this.context.getResources().getString(ResourceIds.StringIds.junk_smilegate_megaport));
		rules.put("com.stove.gsptt.googlelive", this.context.getResources().getString(ResourceIds.StringIds.junk_smilegate_megaport));
		folderRules.put("/.Palmple", rules);

		rules = new ArrayMap<>();
		rules.put("com.zeptolab.*", this.context.getResources().getString(ResourceIds.StringIds.junk_zeptolab));
		rules.put("com.tencent.tmgp.CTRO", this.context.getResources().getString(ResourceIds.StringIds.junk_zeptolab));
		rules.put("com.yodo1*", this.context.getResources().getString(ResourceIds.StringIds.junk_zeptolab));
		folderRules.put("/ZeptoLab", rules);

		rules = new ArrayMap<>();
		rules.put("com.snailgame.*", this.context.getResources().getString(ResourceIds.StringIds.junk_tjxm_game));
		rules.put("com.tencent.tmgp.tjxm", this.context.getResources().getString(ResourceIds.StringIds.junk_tjxm_game));
		rules.put("com.snailgameusa.tp", this.context.getResources().getString(ResourceIds.StringIds.junk_tjxm_game));
		rules.put("com.kimi.linetw.tjxm", this.context.getResources().getString(ResourceIds.StringIds.junk_tjxm_game));
		rules.put("com.kimi.ggplay.tjxmtw", this.context.getResources().getString(ResourceIds.StringIds.junk_tjxm_game));
		folderRules.put("/SnailGame", rules);

		rules = new ArrayMap<>();
		rules.put("com.catstudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cat_studio_hk_game));
		rules.put("com.dreamstudio.epicdefense0", this.context.getResources().getString(ResourceIds.StringIds.junk_cat_studio_hk_game));
		folderRules.put("/catstudio", rules);

		rules = new ArrayMap<>();
		rules.put("com.mantano.reader.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.digibooks4all.tradebit2", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.android.aldiko", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.txtr.android.lenovo", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.aldiko.android", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.txtr.android", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		folderRules.put("/.adobe-digital-editions", rules);

		// Labels differ within this map, so the description that scanMappedFolders attaches
		// depends on which pattern its loop visits last.
		rules = new ArrayMap<>();
		rules.put("com.catstudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cat_studio_hk_game));
		rules.put("com.dreamstudio.epicdefense", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.dreamstudio.epicdefense2", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.dreamstudio.bubblebear", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.dreamstudio.ageofwar", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.dreamstudio.magicdefender1", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		rules.put("com.dreamstudio.epicdefense0", this.context.getResources().getString(ResourceIds.StringIds.junk_mantano_sas));
		folderRules.put("/Android/data/com.catstudio.promo", rules);

		rules = new ArrayMap<>();
		rules.put("com.zdworks.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_zdworks));
		folderRules.put("/.zdworks", rules);

		rules = new ArrayMap<>();
		rules.put("com.zdworks.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_zdworks));
		folderRules.put("/.zdclock", rules);

		rules = new ArrayMap<>();
		rules.put("com.ulmon.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_city_maps_togo));
		folderRules.put("/Android/data/com.ulmon.android", rules);

		rules = new ArrayMap<>();
		rules.put("com.camelgames.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camel_games));
		folderRules.put("/.camelgames", rules);

		rules = new ArrayMap<>();
		rules.put("com.mfw.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mafengwo_mobile));
		folderRules.put("/mfw/traveldiary", rules);

		rules = new ArrayMap<>();
		rules.put("com.mfw.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mafengwo_mobile));
		folderRules.put("/mfo", rules);

		rules = new ArrayMap<>();
		rules.put("com.mfw.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mafengwo_mobile));
		folderRules.put("/.mfw", rules);

		rules = new ArrayMap<>();
		rules.put("com.telltalegames.*", this.context.getResources().getString(ResourceIds.StringIds.junk_telltale_games));
		folderRules.put("/Telltale", rules);

		rules = new ArrayMap<>();
		rules.put("com.pokercity.bydrqp.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fishing_joy));
		folderRules.put("/pokercity_bydrqp", rules);

		rules = new ArrayMap<>();
		rules.put("org.cocos2dx.FishingJoy2.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fishing_joy_2));
		folderRules.put("/fishingJoy2Backup", rules);

		rules = new ArrayMap<>();
		rules.put("com.boyaa.*", this.context.getResources().getString(ResourceIds.StringIds.junk_boyaa_game));
		folderRules.put("/.boyaa_private", rules);

		rules = new ArrayMap<>();
		rules.put("com.qqgame.*", this.context.getResources().getString(ResourceIds.StringIds.junk_qq_game));
		folderRules.put("/happyGame", rules);

		rules = new ArrayMap<>();
		rules.put("com.pape.nuannew.*", this.context.getResources().getString(ResourceIds.StringIds.junk_nuan_new));
		folderRules.put("/NuanNuanNew", rules);

		rules = new ArrayMap<>();
		rules.put("com.douguo.*", this.context.getResources().getString(ResourceIds.StringIds.junk_dou_guo));
		folderRules.put("/douguo", rules);

		rules = new ArrayMap<>();
		rules.put("com.moqikaka.*", this.context.getResources().getString(ResourceIds.StringIds.junk_moqikaka));
		rules.put("com.heitao.*", this.context.getResources().getString(ResourceIds.StringIds.junk_moqikaka));
		folderRules.put("/.moqikaka", rules);

		rules = new ArrayMap<>();
		rules.put("com.vxinyou.mof.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mof_game));
		folderRules.put("/com.vxinyou.mof", rules);

		rules = new ArrayMap<>();
		rules.put("com.qihoo.*", this.context.getResources().getString(ResourceIds.StringIds.junk_qihoo_software));
		folderRules.put("/360/sdk", rules);

		rules = new ArrayMap<>();
		// Two unrelated prefixes guard this folder, and the next key is guarded only by the second
		// of them.
		rules.put("lsh.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fc_nes_game));
		rules.put("com.androidemu.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fc_nes_game));
		folderRules.put("/lsh", rules);

		rules = new ArrayMap<>();
		rules.put("com.androidemu.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fc_nes_game));
		folderRules.put("/lshpsrom", rules);

		rules = new ArrayMap<>();
		rules.put("com.locojoy.*", this.context.getResources().getString(ResourceIds.StringIds.junk_locojoy_game));
		folderRules.put("/JoyUCResource", rules);

		rules = new ArrayMap<>();
		rules.put("main.org_alone*", this.context.getResources().getString(ResourceIds.StringIds.junk_orange_game));
		rules.put("main.opalyer", this.context.getResources().getString(ResourceIds.StringIds.junk_orange_game));
		folderRules.put("/AvgOrange", rules);

		rules = new ArrayMap<>();
		rules.put("com.king2.*", this.context.getResources().getString(ResourceIds.StringIds.junk_king2_game));
		folderRules.put("/KingII", rules);

		rules = new ArrayMap<>();
		rules.put("com.cutt.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cutt_company));
		folderRules.put("/cutt", rules);

		rules = new ArrayMap<>();
		rules.put("com.hytc.*", this.context.getResources().getString(ResourceIds.StringIds.junk_onenineeight_game));
		folderRules.put("/lwsgdata", rules);

		rules = new ArrayMap<>();
		rules.put("com.dianxinos.*", this.context.getResources().getString(ResourceIds.StringIds.junk_daxin_residual));
		rules.put("cn.opda.a.phonoalbumshoushou", this.context.getResources().getString(ResourceIds.StringIds.junk_daxin_residual));
		rules.put("com.ljmobile.yjb.root.uninstall", this.context.getResources().getString(ResourceIds.StringIds.junk_daxin_residual));
		folderRules.put("/dianxin", rules);

		rules = new ArrayMap<>();
		rules.put("com.playrix.township.chukong.*", this.context.getResources().getString(ResourceIds.StringIds.junk_township_residual));
		folderRules.put("/Android/data/township_chukong", rules);

		rules = new ArrayMap<>();
		rules.put("com.shinian.wineleven.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fifa_residual));
		folderRules.put("/shinian", rules);

		rules = new ArrayMap<>();
		rules.put("com.hjwl.newox.*", this.context.getResources().getString(ResourceIds.StringIds.junk_royal_game_residual));
		folderRules.put("/NiuPic", rules);

		rules = new ArrayMap<>();
		rules.put("com.lop.*", this.context.getResources().getString(ResourceIds.StringIds.junk_yiya_education_residual));
		folderRules.put("/MOGO_AUDIANCE", rules);

		rules = new ArrayMap<>();
		rules.put("com.hsh.rxgx.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hot_school_game_residual));
		folderRules.put("/com.hsh.rxgx", rules);

		rules = new ArrayMap<>();
		rules.put("com.hilink.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hilik_game_residual));
		rules.put("cc.hilink.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hilik_game_residual));
		folderRules.put("/hilink", rules);

		rules = new ArrayMap<>();
		rules.put("com.lechao.ball.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hot_school_game_residual));
		folderRules.put("/.com.lechao.ball", rules);

		rules = new ArrayMap<>();
		rules.put("com.yiyouworld.*", this.context.getResources().getString(ResourceIds.StringIds.junk_hot_school_game_residual));
		folderRules.put("/Youybs", rules);

		rules = new ArrayMap<>();
		rules.put("db.sevenq.*", this.context.getResources().getString(ResourceIds.StringIds.junk_qixiong_game_residual));
		folderRules.put("/DB7Q", rules);

		rules = new ArrayMap<>();
		rules.put("com.playcrab.crius.*", this.context.getResources().getString(ResourceIds.StringIds.junk_play_crab_game_residual));
		folderRules.put("/.com.playcrab.crius", rules);

		rules = new ArrayMap<>();
		rules.put("com.lakoo.mozu.*", this.context.getResources().getString(ResourceIds.StringIds.junk_lakoo_game_residual));
		folderRules.put("/mozu", rules);

		rules = new ArrayMap<>();
		rules.put("com.joypiegame.msg*", this.context.getResources().getString(ResourceIds.StringIds.junk_joyce_game_residual));
		folderRules.put("/joypiegame", rules);

		rules = new ArrayMap<>();
		rules.put("com.sporemiracle.dmw.*", this.context.getResources().getString(ResourceIds.StringIds.junk_spore_miracle_game_residual));
		folderRules.put("/.com.sporemiracle.dmw", rules);

		rules = new ArrayMap<>();
		rules.put("com.iugame.g2.*", this.context.getResources().getString(ResourceIds.StringIds.junk_iu_game_residual));
		folderRules.put("/com.iugame.g2", rules);

		rules = new ArrayMap<>();
		rules.put("com.weckj.shenhua.*", this.context.getResources().getString(ResourceIds.StringIds.junk_weckj_game_residual));
		folderRules.put("/com.weckj.myth217", rules);

		rules = new ArrayMap<>();
		rules.put("ru.yandex.*", this.context.getResources().getString(ResourceIds.StringIds.junk_yandex_navigator_residual));
		folderRules.put("/yandexmaps", rules);

		rules = new ArrayMap<>();
		rules.put("com.spilgames.*", this.context.getResources().getString(ResourceIds.StringIds.junk_spil_games_residual));
		rules.put("air.com.spilgames.*", this.context.getResources().getString(ResourceIds.StringIds.junk_spil_games_residual));
		folderRules.put("/spilgames", rules);

		rules = new ArrayMap<>();
		rules.put("com.appxy.*", this.context.getResources().getString(ResourceIds.StringIds.junk_tiny_scanner_residual));
		folderRules.put("/MyTinyScan", rules);

		rules = new ArrayMap<>();
		rules.put("com.touchtao.*", this.context.getResources().getString(ResourceIds.StringIds.junk_touchtao_game_residual));
		folderRules.put("/touchtao", rules);

		rules = new ArrayMap<>();
		rules.put("us.kick9.*", this.context.getResources().getString(ResourceIds.StringIds.junk_soul_hunters_residual));
		folderRules.put("/com.kick9.platform", rules);

		rules = new ArrayMap<>();
		rules.put("com.rcplatform.*", this.context.getResources().getString(ResourceIds.StringIds.junk_venus_photo_editor));
		folderRules.put("/FontStudio", rules);

		rules = new ArrayMap<>();
		rules.put("cn.skyone.*", this.context.getResources().getString(ResourceIds.StringIds.junk_one_dict));
		folderRules.put("/SkyOneDict", rules);

		rules = new ArrayMap<>();
		rules.put("com.g5e.*", this.context.getResources().getString(ResourceIds.StringIds.junk_g5e_games));
		folderRules.put("/Android/data/lastuser@pgp.g5e.com", rules);

		rules = new ArrayMap<>();
		rules.put("com.magmic.*", this.context.getResources().getString(ResourceIds.StringIds.junk_magmic_game));
		folderRules.put("/Android/data/com.magmic.magic", rules);

		rules = new ArrayMap<>();
		rules.put("uk.co.aifactory.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ai_factory_games));
		folderRules.put("/AI Factory Games", rules);

		rules = new ArrayMap<>();
		rules.put("uk.co.aifactory.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ai_factory_games));
		folderRules.put("/AI Factory Stats", rules);

		rules = new ArrayMap<>();
		rules.put("com.tencent.*", this.context.getResources().getString(ResourceIds.StringIds.junk_tencent_game));
		folderRules.put("/tencent/shouyoubao", rules);

		rules = new ArrayMap<>();
		rules.put("net.peakgames.*", this.context.getResources().getString(ResourceIds.StringIds.junk_peak_games));
		folderRules.put("/net.peakgames.images", rules);

		rules = new ArrayMap<>();
		rules.put("ru.kuchaknig.android.freebooks.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ru_kuchaknig));
		folderRules.put("/Litres/Love", rules);

		rules = new ArrayMap<>();
		rules.put("ru.kuchaknig.android.freebooks.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ru_kuchaknig));
		folderRules.put("/Litres/.nomedia", rules);

		rules = new ArrayMap<>();
		rules.put("ru.kuchaknig.android.freebooks.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ru_kuchaknig));
		folderRules.put("/Litres/.ajuste", rules);

		rules = new ArrayMap<>();
		rules.put("com.ggee.vividruntime.gg_*", this.context.getResources().getString(ResourceIds.StringIds.junk_g_gee_games));
		folderRules.put("/.ggee", rules);

		rules = new ArrayMap<>();
		rules.put("com.rocketmind.*", this.context.getResources().getString(ResourceIds.StringIds.junk_rocketmind_games));
		folderRules.put("/rocketmind", rules);

		rules = new ArrayMap<>();
		rules.put("lia.recipes.*", this.context.getResources().getString(ResourceIds.StringIds.junk_liaapps));
		folderRules.put("/liaRecipes", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/noaccount@default", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/Intsig_card_cate_thumb", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/.tmp", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/imgs/thumbnail", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/hypercards", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/note_res", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/bcr/templates", rules);

		rules = new ArrayMap<>();
		rules.put("com.intsig.*", this.context.getResources().getString(ResourceIds.StringIds.junk_camCard));
		folderRules.put("/Intsig/CamScanner/.log", rules);

		rules = new ArrayMap<>();
		rules.put("com.catdaddy.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cat_Daddy_Games));
		folderRules.put("/download/cdinfo", rules);

		rules = new ArrayMap<>();
		rules.put("com.starvision.*", this.context.getResources().getString(ResourceIds.StringIds.junk_starvision_cache));
		folderRules.put("/Android/data/com.starvision.bannersdk", rules);

		rules = new ArrayMap<>();
		rules.put("com.dotools.*", this.context.getResources().getString(ResourceIds.StringIds.junk_iDOTOOLS));
		folderRules.put("/iDOWeather", rules);

		rules = new ArrayMap<>();
		rules.put("com.dotools.*", this.context.getResources().getString(ResourceIds.StringIds.junk_iDOTOOLS));
		rules.put("com.dotool.flashlockscreen.theme.mateosjiu", this.context.getResources().getString(ResourceIds.StringIds.junk_iDOTOOLS));
		folderRules.put("/iDoLockscreen", rules);

		rules = new ArrayMap<>();
		rules.put("com.antiy.*", this.context.getResources().getString(ResourceIds.StringIds.junk_avl));
		folderRules.put("/avl", rules);

		rules = new ArrayMap<>();
		rules.put("com.northpark.*", this.context.getResources().getString(ResourceIds.StringIds.junk_northPark));
		folderRules.put("/com.northpark.drinkwater", rules);

		rules = new ArrayMap<>();
		rules.put("kr.co.smartstudy.*", this.context.getResources().getString(ResourceIds.StringIds.junk_smartstudy_Pinkfong));
		folderRules.put("/smartstudy", rules);

		rules = new ArrayMap<>();
		rules.put("com.joym.*", this.context.getResources().getString(ResourceIds.StringIds.junk_bear_infested));
		folderRules.put("/.joym", rules);

		rules = new ArrayMap<>();
		rules.put("com.handmark.*", this.context.getResources().getString(ResourceIds.StringIds.junk_TweetCaster));
		folderRules.put("/Handmark", rules);

		rules = new ArrayMap<>();
		rules.put("jp.co.recruit.mtl.*", this.context.getResources().getString(ResourceIds.StringIds.junk_recruit_holdings));
		folderRules.put("/recruitmtl", rules);

		rules = new ArrayMap<>();
		rules.put("com.mynet.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mynet_haber));
		folderRules.put("/.Mynet", rules);

		rules = new ArrayMap<>();
		rules.put("com.lchr.*", this.context.getResources().getString(ResourceIds.StringIds.junk_fishing_people));
		folderRules.put("/.lchr", rules);

		rules = new ArrayMap<>();
		rules.put("com.autonavi.*", this.context.getResources().getString(ResourceIds.StringIds.junk_gaode_map));
		folderRules.put("/autonavi", rules);

		rules = new ArrayMap<>();
		rules.put("com.felink.*", this.context.getResources().getString(ResourceIds.StringIds.junk_felink));
		folderRules.put("/felink", rules);

		rules = new ArrayMap<>();
		rules.put("com.catstudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cat_studio_hk_game));
		folderRules.put("/Android/data/com.catstudio.passport", rules);

		rules = new ArrayMap<>();
		rules.put("com.roidapp.*", this.context.getResources().getString(ResourceIds.StringIds.junk_photo_grid));
		folderRules.put("/roidapp", rules);

		rules = new ArrayMap<>();
		rules.put("com.oupeng.*", this.context.getResources().getString(ResourceIds.StringIds.junk_opera_browser));
		// The key is used verbatim as a single path segment, commas included. It is not split into
		// several folder names.
		folderRules.put("/.com.oupeng.browser,com.oupeng.mini.android,com.oupeng.browser.beta,com.oupeng.mini.android.beta", rules);

		rules = new ArrayMap<>();
		rules.put("com.estrongs.*", this.context.getResources().getString(ResourceIds.StringIds.junk_es_file_explorer));
		folderRules.put("/.estrongs", rules);

		rules = new ArrayMap<>();
		rules.put("com.baoruan.*", this.context.getResources().getString(ResourceIds.StringIds.junk_soft_desktop));
		folderRules.put("/baoruan_download/3GNavigate", rules);

		rules = new ArrayMap<>();
		rules.put("com.baoruan.*", this.context.getResources().getString(ResourceIds.StringIds.junk_soft_desktop));
		folderRules.put("/baoruan_download/zhuomian", rules);

		rules = new ArrayMap<>();
		rules.put("com.julanling.*", this.context.getResources().getString(ResourceIds.StringIds.junk_record_overtime));
		folderRules.put("/data/user/0/com.julanling.dgq", rules);

		rules = new ArrayMap<>();
		rules.put("com.julanling.*", this.context.getResources().getString(ResourceIds.StringIds.junk_record_overtime));
		folderRules.put("/data/user/0/com.julanling.app", rules);

		rules = new ArrayMap<>();
		rules.put("com.julanling.*", this.context.getResources().getString(ResourceIds.StringIds.junk_record_overtime));
		folderRules.put("/Android/data/com.julanling.dgq/image", rules);

		rules = new ArrayMap<>();
		rules.put("com.julanling.*", this.context.getResources().getString(ResourceIds.StringIds.junk_record_overtime));
		folderRules.put("/Android/data/com.julanling.app/image", rules);

		rules = new ArrayMap<>();
		rules.put("com.lk.*", this.context.getResources().getString(ResourceIds.StringIds.junk_heroIron));
		rules.put("com.linekong.*", this.context.getResources().getString(ResourceIds.StringIds.junk_heroIron));
		folderRules.put("/lk", rules);

		rules = new ArrayMap<>();
		rules.put("com.mapbar.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mapbarMap));
		folderRules.put("/mapbarcom", rules);

		rules = new ArrayMap<>();
		rules.put("com.mapbar.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mapbarMap));
		folderRules.put("/mapbarnavi", rules);

		rules = new ArrayMap<>();
		rules.put("com.mapbar.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mapbarMap));
		folderRules.put("/mapbarmapdata", rules);

		rules = new ArrayMap<>();
		rules.put("com.trendmicro.*", this.context.getResources().getString(ResourceIds.StringIds.junk_trendmicro));
		folderRules.put("/.tmms_files", rules);

		rules = new ArrayMap<>();
		rules.put("com.cleanmaster.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cleanmaster));
		folderRules.put("/Android/data/com.cmcm.applock/files", rules);

		rules = new ArrayMap<>();
		rules.put("com.neutroncode.*", this.context.getResources().getString(ResourceIds.StringIds.junk_neutroncode));
		folderRules.put("/Android/data/com.neutroncode.mp", rules);

		rules = new ArrayMap<>();
		rules.put("com.ss.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ssSDK));
		rules.put("com.apalon.weatherradar.free", this.context.getResources().getString(ResourceIds.StringIds.junk_ssSDK));
		folderRules.put("/Android/data/com.snssdk.api", rules);

		rules = new ArrayMap<>();
		rules.put("com.gamestar.*", this.context.getResources().getString(ResourceIds.StringIds.junk_GameStar));
		folderRules.put("/PerfectPiano", rules);

		rules = new ArrayMap<>();
		rules.put("com.youai.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Youai));
		rules.put("com.game.sanguojindutiao.platform.mi", this.context.getResources().getString(ResourceIds.StringIds.junk_Youai));
		rules.put("com.nuclear.qmwow.platform.huawei ", this.context.getResources().getString(ResourceIds.StringIds.junk_Youai));
		folderRules.put("/youai", rules);

		rules = new ArrayMap<>();
		rules.put("com.cootek.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Cootek));
		rules.put("com.emoji.keyboard.touchpal", this.context.getResources().getString(ResourceIds.StringIds.junk_Cootek));
		folderRules.put("/ndownloads", rules);

		rules = new ArrayMap<>();
		rules.put("com.sohu.*", this.context.getResources().getString(ResourceIds.StringIds.junk_sohunews));
		folderRules.put("/.SHDevice", rules);

		rules = new ArrayMap<>();
		rules.put("com.hsgame.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Cootek));
		folderRules.put("/hsgame", rules);

		rules = new ArrayMap<>();
		rules.put("com.zhuoyi*", this.context.getResources().getString(ResourceIds.StringIds.junk_zhuoyigame));
		folderRules.put("/com.zhuoyi", rules);

		rules = new ArrayMap<>();
		rules.put("com.zhuoyi*", this.context.getResources().getString(ResourceIds.StringIds.junk_zhuoyigame));
		folderRules.put("/com.zhuoyigame", rules);

		rules = new ArrayMap<>();
		rules.put("com.crossfield.*", this.context.getResources().getString(ResourceIds.StringIds.junk_crossField));
		folderRules.put("/CrossField", rules);

		rules = new ArrayMap<>();
		rules.put("com.grandsons.*", this.context.getResources().getString(ResourceIds.StringIds.junk_xung_Le));
		folderRules.put("/dictboxdata", rules);

		rules = new ArrayMap<>();
		rules.put("com.budgestudios.*", this.context.getResources().getString(ResourceIds.StringIds.junk_budge_Studios));
		folderRules.put("/.BudgeGameFiles", rules);

		// The two patterns carry different labels, so the reported description for this folder
		// depends on pattern iteration order.
		rules = new ArrayMap<>();
		rules.put("com.popcap.*", this.context.getResources().getString(ResourceIds.StringIds.junk_popcap));
		rules.put("com.tencent.tmgp.pvz2hdtxyyb", this.context.getResources().getString(ResourceIds.StringIds.junk_plant_vs_zombies));
		folderRules.put("/.pzir", rules);

		rules = new ArrayMap<>();
		rules.put("com.joym.*", this.context.getResources().getString(ResourceIds.StringIds.junk_joym_game));
		folderRules.put("/Android/data/com.joym.bearfarm.backup", rules);

		rules = new ArrayMap<>();
		rules.put("com.iflytek.*", this.context.getResources().getString(ResourceIds.StringIds.junk_xunfeishuru));
		folderRules.put("/iFlyIME", rules);

		rules = new ArrayMap<>();
		rules.put("com.iflytek.*", this.context.getResources().getString(ResourceIds.StringIds.junk_xunfeishuru));
		folderRules.put("/.iFlyIME", rules);

		rules = new ArrayMap<>();
		rules.put("com.jb.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("com.jiubang.gosms.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("com.gosms.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("com.themesfordroid.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("rasta.gosms.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("gosms.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("com.packofthemes.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("go.sms.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		rules.put("com.ddai.gosms.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_sms));
		folderRules.put("/GOSMS", rules);

		rules = new ArrayMap<>();
		rules.put("com.happyelements.*", this.context.getResources().getString(ResourceIds.StringIds.junk_happyelements));
		folderRules.put("/HappyElements", rules);

		rules = new ArrayMap<>();
		rules.put("com.eastmoney.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_eastmoney));
		folderRules.put("/eastmoneyjj", rules);

		rules = new ArrayMap<>();
		rules.put("com.domobile.*", this.context.getResources().getString(ResourceIds.StringIds.junk_joym_game));
		folderRules.put("/domobile", rules);

		rules = new ArrayMap<>();
		rules.put("com.popcap.pvz2*", this.context.getResources().getString(ResourceIds.StringIds.junk_plant_vs_zombies));
		rules.put("com.tencent.tmgp.pvz2hdtxyyb", this.context.getResources().getString(ResourceIds.StringIds.junk_plant_vs_zombies));
		folderRules.put("/Android/data/.zp2ir", rules);

		rules = new ArrayMap<>();
		rules.put("com.linekong.*", this.context.getResources().getString(ResourceIds.StringIds.junk_linekong_game));
		folderRules.put("/linekong", rules);

		rules = new ArrayMap<>();
		rules.put("cn.mobage.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mobage_game));
		folderRules.put("/.mobage-cn", rules);

		rules = new ArrayMap<>();
		rules.put("com.onemore.*", this.context.getResources().getString(ResourceIds.StringIds.junk_onemore_game));
		folderRules.put("/om", rules);

		rules = new ArrayMap<>();
		rules.put("com.g2us.armedwarriors.*", this.context.getResources().getString(ResourceIds.StringIds.junk_seeker_ggame));
		rules.put("com.tencent.tmgp.zhqq", this.context.getResources().getString(ResourceIds.StringIds.junk_seeker_ggame));
		folderRules.put("/seeker", rules);

		// Three prefixes share one label here; an installed package matching any of them
		// suppresses this folder.
		rules = new ArrayMap<>();
		rules.put("com.g6677.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_game6677));
		rules.put("com.tp.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_game6677));
		rules.put("com.degoo.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_game6677));
		folderRules.put("/.6677g", rules);

		rules = new ArrayMap<>();
		rules.put("com.droidstudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Droid_Studio_Game));
		folderRules.put("/.droidstudio", rules);

		rules = new ArrayMap<>();
		rules.put("com.droidhen.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Droidhen_Game));
		folderRules.put("/droidhen", rules);

		rules = new ArrayMap<>();
		rules.put("com.vg.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Vital_Games));
		folderRules.put("/Android/data/com.leversystems.appitup", rules);

		rules = new ArrayMap<>();
		rules.put("com.catstudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Cat_Studio));
		folderRules.put("/sdcard/catsudio", rules);

		rules = new ArrayMap<>();
		rules.put("factory.widgets.*", this.context.getResources().getString(ResourceIds.StringIds.junk_factory_widgets));
		folderRules.put("/factory.widgets.skins", rules);

		rules = new ArrayMap<>();
		rules.put("com.cyou.cma.clauncher.theme.*", this.context.getResources().getString(ResourceIds.StringIds.junk_clauncher_theme));
		folderRules.put("/clauncher.cyou.inc", rules);

		rules = new ArrayMap<>();
		rules.put("com.pinger.*", this.context.getResources().getString(ResourceIds.StringIds.junk_com_pinger_textfree));
		folderRules.put("/data/pinger", rules);

		rules = new ArrayMap<>();
		// The exact name and the wildcard form are both listed. Either one matching an installed
		// package is enough to suppress the report.
		rules.put("com.kobobooks.android", this.context.getResources().getString(ResourceIds.StringIds.junk_kobobooks));
		rules.put("com.kobobooks.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_kobobooks));
		folderRules.put("/Android/data/com.kobobooks.android/files/images", rules);

		rules = new ArrayMap<>();
		rules.put("com.kobobooks.android", this.context.getResources().getString(ResourceIds.StringIds.junk_kobobooks));
		rules.put("com.kobobooks.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_kobobooks));
		folderRules.put("/Android/data/com.kobobooks.android/files/log", rules);

		rules = new ArrayMap<>();
		rules.put("com.cubicsparrow.*", this.context.getResources().getString(ResourceIds.StringIds.junk_cubicsparrow));
		folderRules.put("/cubicsparrow", rules);

		rules = new ArrayMap<>();
		rules.put("com.perm.kate.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Kate));
		folderRules.put("/.Kate", rules);

		rules = new ArrayMap<>();
		rules.put("com.pokercity.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Pokercity));
		folderRules.put("/pokercity", rules);

		rules = new ArrayMap<>();
		rules.put("com.playflock.*", this.context.getResources().getString(ResourceIds.StringIds.junk_PlayFlock_game));
		folderRules.put("/playflock", rules);

		rules = new ArrayMap<>();
		rules.put("com.xvideostudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Video_Show));
		folderRules.put("/1Videoshow", rules);

		rules = new ArrayMap<>();
		rules.put("com.xvideostudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Video_Show));
		folderRules.put("/.1Videoshow", rules);

		rules = new ArrayMap<>();
		rules.put("com.uc108.*", this.context.getResources().getString(ResourceIds.StringIds.junk_UC_game));
		folderRules.put("/UC108", rules);

		rules = new ArrayMap<>();
		rules.put("com.jiubang.*", this.context.getResources().getString(ResourceIds.StringIds.junk_GOMO_Go));
		folderRules.put("/Android/data/com.jiubang.GoLocker", rules);

		rules = new ArrayMap<>();
		rules.put("com.bigfans.*", this.context.getResources().getString(ResourceIds.StringIds.junk_BigFans_Studio));
		folderRules.put("/BigFansStudio", rules);

		rules = new ArrayMap<>();
		rules.put("com.handcent.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Handcent));
		folderRules.put("/handcent", rules);

		rules = new ArrayMap<>();
		rules.put("com.xvideostudio.*", this.context.getResources().getString(ResourceIds.StringIds.junk_Video_Show_thumbnails));
		folderRules.put("/xvideo/imgcache", rules);

		rules = new ArrayMap<>();
		rules.put("com.jb.*", this.context.getResources().getString(ResourceIds.StringIds.junk_go_Keyboard_Dev_Team));
		folderRules.put("/gokeyboard", rules);

		rules = new ArrayMap<>();
		rules.put("com.qihoo360.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_360));
		folderRules.put("/com.qihoo360.mobilesafe", rules);

		rules = new ArrayMap<>();
		rules.put("com.qihoo360.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_360));
		folderRules.put("/.dir_com.qihoo.secstore", rules);

		rules = new ArrayMap<>();
		rules.put("com.qihoo360.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_360));
		folderRules.put("/360freewifi", rules);

		rules = new ArrayMap<>();
		rules.put("com.qihoo360.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_360));
		folderRules.put("/.360explorer", rules);

		rules = new ArrayMap<>();
		rules.put("com.qihoo360.*", this.context.getResources().getString(ResourceIds.StringIds.junk_residual_360));
		folderRules.put("/360contacts", rules);

		rules = new ArrayMap<>();
		rules.put("com.sdg.*", this.context.getResources().getString(ResourceIds.StringIds.junk_sdg_game));
		// This key names a file-like path, but scanMappedFolders requires isDirectory, so it is
		// reported only if a directory with that name exists.
		folderRules.put("/SDGDdataSubmit.dat", rules);

		rules = new ArrayMap<>();
		rules.put("com.sdg.*", this.context.getResources().getString(ResourceIds.StringIds.junk_sdg_game));
		folderRules.put("/com.sdg.sdgpushnotificationservice", rules);

		rules = new ArrayMap<>();
		rules.put("com.nd.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_launcher_91));
		rules.put("com.felink.android.*", this.context.getResources().getString(ResourceIds.StringIds.junk_launcher_91));
		folderRules.put("/PandaHome2", rules);

		rules = new ArrayMap<>();
		rules.put("mobi.infolife.ezweather.widget.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ezweather_widget));
		folderRules.put("/amber widgets", rules);

		rules = new ArrayMap<>();
		rules.put("com.tap4fun.*", this.context.getResources().getString(ResourceIds.StringIds.junk_tap4fun_games));
		folderRules.put("/tap4fun", rules);

		rules = new ArrayMap<>();
		rules.put("com.mobage.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mobage_game));
		folderRules.put("/.ngmoco", rules);

		rules = new ArrayMap<>();
		rules.put("com.estrongs.android.pop.*", this.context.getResources().getString(ResourceIds.StringIds.junk_es_file_explorer));
		folderRules.put("/Android/data/com.estrongs.android.pop", rules);

		rules = new ArrayMap<>();
		rules.put("com.glu.*", this.context.getResources().getString(ResourceIds.StringIds.junk_glu_gwallet_residual));
		folderRules.put("/Android/data/com.glu.android.gwallet", rules);

		rules = new ArrayMap<>();
		rules.put("com.tuyoo.*", this.context.getResources().getString(ResourceIds.StringIds.junk_tuyoo_game_residual));
		folderRules.put("/data/data/com.tuyoo.game", rules);

		rules = new ArrayMap<>();
		rules.put("com.mapbar.*", this.context.getResources().getString(ResourceIds.StringIds.junk_mapbarMap));
		folderRules.put("/mapbar", rules);

		rules = new ArrayMap<>();
		rules.put("com.qianxun.*", this.context.getResources().getString(ResourceIds.StringIds.junk_qianxun));
		folderRules.put("/qianxun", rules);

		rules = new ArrayMap<>();
		rules.put("com.stove.*.google", this.context.getResources().getString(ResourceIds.StringIds.junk_stove_platform_cache));
		folderRules.put("/.StovePlatform", rules);

		rules = new ArrayMap<>();
		rules.put("com.g5e.*", this.context.getResources().getString(ResourceIds.StringIds.junk_g5e_games));
		folderRules.put("/Android/data/user.com.g5e.supermarketmaniapg.android@pgp.g5e.com", rules);

		rules = new ArrayMap<>();
		rules.put("com.g5e.*", this.context.getResources().getString(ResourceIds.StringIds.junk_g5e_games));
		folderRules.put("/Android/data/player.com.g5e.supermarketmaniapg.android@pgp.g5e.com", rules);

		rules = new ArrayMap<>();
		rules.put("com.OJSAR.*", this.context.getResources().getString(ResourceIds.StringIds.junk_ojsar));
		folderRules.put("/game/com.OJSAR", rules);

		rules = new ArrayMap<>();
		rules.put("com.atlogis.*", this.context.getResources().getString(ResourceIds.StringIds.junk_atlogis_map));
		folderRules.put("/atlogis", rules);

		rules = new ArrayMap<>();
		rules.put("com.g5e.*", this.context.getResources().getString(ResourceIds.StringIds.junk_g5e_games));
		folderRules.put("/Android/data/lastplayer@pgp.g5e.com", rules);

		rules = new ArrayMap<>();
		rules.put("vn.weplay.*", this.context.getResources().getString(ResourceIds.StringIds.junk_weplay_game_cache));
		folderRules.put("/Weplay", rules);

		rules = new ArrayMap<>();
		rules.put("com.hitcents.*", this.context.getResources().getString(ResourceIds.StringIds.junk_draw_a_stickman));
		folderRules.put("/Android/data/com.hitcents.epic2", rules);

		rules = new ArrayMap<>();
		rules.put("com.androidlord.*", this.context.getResources().getString(ResourceIds.StringIds.junk_history_cache));
		rules.put("com.rcplatform.*", this.context.getResources().getString(ResourceIds.StringIds.junk_history_cache));
		folderRules.put("/.rcplatform", rules);

		rules = new ArrayMap<>();
		rules.put("com.sma.*", this.context.getResources().getString(ResourceIds.StringIds.junk_smart_mobile_app));
		folderRules.put("/highsecure_love", rules);

		return folderRules;
	}

	/**
	 * Reports an APK at most once per lower-cased absolute path. Example: ".../Download/A.apk" and
	 * ".../download/a.apk" share a key, so the second is ignored. The path is recorded before the
	 * APK is parsed, so a file whose parsing throws is still marked as seen and is not retried.
	 * checked becomes the bean's checked state, and the version fields are copied from the parsed
	 * package info.
	 */
	protected void addApkFile(File file, boolean checked) {
		if (!this.addedApkPaths.containsKey(file.getAbsolutePath().toLowerCase())) {
			this.addedApkPaths.put(file.getAbsolutePath().toLowerCase(), 1);
			AppUtils.AppPackageInfo packageInfo = AppUtils.getPackageInfoFromApk(this.context, file.getAbsolutePath());
			AppVersions.getAppVersion(this.context, packageInfo.packageName);
			JunkBean junkBean = new JunkBean(packageInfo.packageName, packageInfo.apkName, file.length(), checked, file.getPath(),
					file.getAbsolutePath(), null);
			junkBean.versionCode = packageInfo.versionCode;
			junkBean.versionName = packageInfo.versionName;
			sendScanItem(junkBean);
		}
	}

	/**
	 * Posts JobFinishedEvent only when both bit 1 (APK side) and bit 2 (folder side) are set.
	 * Example: with scanFlags 2, 2 & 1 is 0 and nothing is posted; once it becomes 3, the event
	 * goes out. Whichever caller sets the second bit is the one that triggers the post.
	 */
	@Override
	protected void postScanJobFinish() {
		if ((this.scanFlags & 2) > 0 && (this.scanFlags & 1) > 0) {
			EventBus.getDefault().post(new JobFinishedEvent(this.jobCode, this.version));
		}
	}

	/**
	 * Calls super.run first, then the synchronous APK scan, then starts the FileScanner scan,
	 * whose listener may finish at any later point. The folder scans follow, bit 2 is set and a
	 * finish is attempted. A delayed task is then scheduled to set bit 1 itself if the listener
	 * has not yet done so, so the finish event does not depend on the callback arriving.
	 */
	@Override
	public void run() {
		super.run();
		scanForApkFiles();
		scanForApkFilesV2();
		scanJunkFolders();
		scanMappedFolders();
		scanThumbnails();
		// Set after every folder scan has returned, including early returns caused by
		// cancellation, so a cancelled run still counts as folder-done.
		this.scanFlags |= 2;
		postScanJobFinish();
		// The delay is 10000 in whatever unit TaskRunner.schedule uses. If bit 1 is already set by
		// then, the task does nothing, so only one of the callback and the timer sets the bit.
		TaskRunner.schedule(10000L, new Runnable() {
			@Override
			public void run() {
				if ((JunkScanner.this.scanFlags & 1) == 0) {
					JunkScanner.this.scanFlags = JunkScanner.this.scanFlags | 1;
					JunkScanner.this.postScanJobFinish();
				}
			}
		});
	}

	/**
	 * Checks three APK sources. First, the explicit file paths in rootDirs. Second, the direct
	 * children of every known APK folder joined to every search root. Third, the direct children
	 * of each directory in leftScanPaths. An APK is reported as checked when its parent directory
	 * is not whitelisted, and the default-whitelist folders in the second source are always
	 * unchecked. One validObb list is shared by every whitelist call in this scan.
	 */
	protected void scanForApkFiles() {
		// The whole scan holds the CleanRules rules lock, so other code synchronizing on that
		// lock waits until it ends.
		synchronized (CleanRules.getInstance().getRulesLock()) {
			this.leftScanPaths = JunkScanManager.getInstance(this.context).getLeftScanPathList();
			ArrayList<String> validObb = new ArrayList();

			for (String filePath : this.rootDirs) {
				File file = new File(filePath);

				try {
					if (this.cancelled.get()) {
						return;
					}

					// String.endsWith is case-sensitive, so a name ending ".APK" is not taken from
					// rootDirs. The existence check also drops stale paths.
					if (file.exists() && filePath.endsWith(".apk")) {

						// The ignore test uses the parent directory, so ignoring a folder hides
						// every APK directly inside it.
						if (isIgnorePath(file.getParentFile().getAbsolutePath())) {
							continue;
						}

						postScannedPath(file.getPath());
						addApkFile(file, !PathPatterns.isWhiteListforApk(this.context, file.getParentFile().getAbsolutePath(), validObb, false));
					}
				} catch (Exception e) {
				}
			}

			// Putting both path lists into a HashSet removes duplicates, so a folder in both lists
			// is listed only once per root.
			Set<String> apkScanPaths = new HashSet(CleanRules.getInstance().getApkScanPathConstantList());
			apkScanPaths.addAll(PathPatterns.getWhiteListforApk());
			Iterator<String> pathIterator = apkScanPaths.iterator();
			while (pathIterator.hasNext()) {
				String apkScanPath = pathIterator.next();
				Iterator<String> rootIterator = this.searchPaths.iterator();
				while (rootIterator.hasNext()) {
					String root = rootIterator.next();
					// The scan path is appended directly to the root, so entries are expected to
					// start with a separator.
					String folderPath = root + apkScanPath;
					File folder = new File(folderPath);
					File[] files = null;
					try {
						files = folder.listFiles();
					} catch (OutOfMemoryError e) {
						continue;
					}

					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							try {
								if (this.cancelled.get()) {
									return;
								}
								if (files[i] != null && files[i].exists()
										&& files[i].getAbsolutePath().endsWith(".apk") && !files[i].isDirectory()) {
									if (isIgnorePath(files[i].getParentFile().getAbsolutePath())) {
										continue;
									}

									postScannedPath(files[i].getPath());
									// APKs in default-whitelist folders are always sent unchecked.
									// Other folders go through isWhiteListforApk with a last
									// argument of true, whereas the rootDirs and leftScanPaths
									// sources pass false.
									if (PathPatterns.isDefaultWhilteListforApk(files[i].getParentFile().getAbsolutePath())) {
										addApkFile(files[i], false);
									} else {
										addApkFile(files[i],
												!PathPatterns.isWhiteListforApk(this.context, files[i].getParentFile().getAbsolutePath(), validObb, true));
									}
								}
							} catch (Exception e) {
								continue;
							}
						}
					}
				}
			}
			// Each directory is listed one level deep with no recursion, so APKs in its subfolders
			// are not found by this source.
			if (this.leftScanPaths != null && this.leftScanPaths.size() > 0) {
				Iterator<String> leftIterator = this.leftScanPaths.iterator();
				while (leftIterator.hasNext()) {
					File left = new File(leftIterator.next());
					File[] allFiles = null;
					try {
						allFiles = left.listFiles();
					} catch (OutOfMemoryError e) {
						continue;
					}
					if (allFiles != null && allFiles.length > 0) {
						for (int i = 0; i < allFiles.length; i++) {
							try {
								if (this.cancelled.get()) {
									return;
								}
								if (allFiles[i] != null
										&& allFiles[i].exists()
										&& allFiles[i].getAbsolutePath().endsWith(".apk")
										&& !allFiles[i].isDirectory()
										&& !isIgnorePath(allFiles[i].getParentFile().getAbsolutePath())) {
									postScannedPath(allFiles[i].getPath());
									addApkFile(allFiles[i], !PathPatterns.isWhiteListforApk(this.context, allFiles[i].getParentFile().getAbsolutePath(), validObb, false));
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Starts a FileScanner scan with the argument 0L and handles the results in its listener.
	 * Every listed entry that still exists goes through addApkFile, so duplicates already found by
	 * scanForApkFiles are dropped by the shared path set. The checked rule matches the
	 * known-folder source: default-whitelist folders are unchecked, and other folders are checked
	 * unless isWhiteListforApk returns true with last argument true.
	 */
	protected void scanForApkFilesV2() {
		FileScanner.getInstance(this.context).startScan(0L, new FileScanner.ScanListener() {
			@Override
			public void onScanFinish(List<FileEntry> files) {
				// A null list is treated as no results; bit 1 is still set below, so the finish
				// event is not held back.
				if (files != null) {
					ArrayList<String> validObb = new ArrayList();
					for (FileEntry entry : files) {
						File file = new File(entry.getPath());
						if (file.exists()) {
							JunkScanner.this.addApkFile(file, PathPatterns.isDefaultWhilteListforApk(file.getParentFile().getAbsolutePath())
									? false : !PathPatterns.isWhiteListforApk(JunkScanner.this.context, file.getParentFile().getAbsolutePath(), validObb, true));
						}
					}
				}
				// The bit test keeps this callback and the delayed task in run from both setting
				// bit 1 and both calling postScanJobFinish.
				if ((JunkScanner.this.scanFlags & 1) == 0) {
					JunkScanner.this.scanFlags = JunkScanner.this.scanFlags | 1;
					JunkScanner.this.postScanJobFinish();
				}
			}
		});
	}

	/**
	 * Stores the given map by reference without copying it; later changes by the caller are seen
	 * by scanJunkFolders. It must be called before run to affect the current scan.
	 */
	public void setCustomFolderMap(Map<String, CustomFolderRule> customFolderMap) {
		this.customFolderMap = customFolderMap;
	}

	/**
	 * Stores the set by reference; scanForApkFiles reads only entries that exist and end with
	 * ".apk". It must be called before run to affect the current scan.
	 */
	public void setRootDirInfo(Set<String> rootDirs) {
		this.rootDirs = rootDirs;
	}
}
