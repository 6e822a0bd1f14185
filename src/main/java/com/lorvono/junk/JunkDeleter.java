/*
 * Deletes the files behind a selected junk item on background threads and reports progress to a
 * JunkCleanListener on the UI thread. doJunkClean decides whether the item counts as bulk and then
 * either runs cleanContent directly or queues it; when counting, it also posts an end callback.
 * cleanContent picks the path collection that fits the item's type and hands each path to
 * cleanFile. cleanFile may first run a shell rm, then empties and removes whatever still exists
 * with a breadth-first walk. One AtomicInteger per clean call counts deletions across these
 * methods and limits progress notices to every tenth.
 */
package com.lorvono.junk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tallalia.resources.ResourceIds;
import com.c.a.junk.CheckableItem;
import com.c.a.junk.ItemInfo;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkPackageGroup;
import com.c.a.junk.JunkPathItem;
import com.lorvono.junk.log.ErrorLog;
import com.lorvono.junk.task.TaskRunner;
import com.ixvoro.clean.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class JunkDeleter {

	/**
	 * When true, cleanFile skips the shell step and only the Java file deletion runs.
	 */
	private AtomicBoolean stopped = new AtomicBoolean(false);
	/**
	 * Running apps restarted by cleaning, keyed by package name; entries are added here and never
	 * removed.
	 */
	private Map<String, ItemInfo> lastCleanRunningApps = new HashMap<>();


	private JunkDeleter() {
	}

    /**
     * Posts the path to the listener on the UI thread; a null listener makes this do nothing.
     */
    private synchronized void notifyDeletePath(final int junkId, final String path,
                                               final JunkCleanListener listener) {
        if (listener != null) {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onJunkDeletePath(junkId, path);
                }
            });
        }
    }

	/**
	 * 清理一项
	 * @param counter 已删除的文件个数
	 * @param junkId junkitemtype
	 * @param item 待清理的条目
	 * @param count 是否回调删除进度
	 * @param listener
	 */
	private void cleanContent(AtomicInteger counter, int junkId, CheckableItem<JunkBean> item, boolean count, JunkCleanListener listener) {

		// Running-app items (junkType 4) are checked first. Each selected app's package is
		// restarted and recorded, any exception from restartPackage is ignored, and no files are
		// touched.
		if (item.getContent().junkType == 4) {
			ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
			for (ItemInfo info : item.getContent().itemInfos) {//运行中的app
				if (!info.selected)
					continue;
				try {
					am.restartPackage(info.name);
				} catch (Exception e) {
				}
				lastCleanRunningApps.put(info.name, info);
			}
		}
		else if (item instanceof JunkPackageGroup) {//Some group
			JunkPackageGroup group = (JunkPackageGroup)item;
			for (JunkBean.JunkChild child : group.getExpandableContent()) {
				if (child == null) {
					continue;
				}
				if (child.hasSubItems) {
					// Sub-paths are cleaned with count off, so children split into sub-paths
					// report no per-file progress.
					for (String subpath : child.subPaths) {
						cleanFile(counter, junkId, new File(subpath), false, listener);
					}
				} else {
					if (child.path != null) {
						cleanFile(counter, junkId, new File(child.path), count, listener);
					}
				}
			}
		} else if (item.getContent().junkType == 5) {

			// Installer items (junkType 5) are cast to JunkPathItem; empty path strings are
			// skipped before any progress notice.
			for (String path : ((JunkPathItem)item).getPathList()) {
				if ("".equals(path))
					continue;

				if (count) {
					notifyDeletePath(junkId, path, listener);
				}
				cleanFile(counter, junkId, new File(path), count, listener);
			}

		} else if (item.getContent().itemType == 2 && item.getContent().pathSet != null) {//一组垃圾数据

			for (String path : item.getContent().pathSet) {
				if (count) {
					notifyDeletePath(junkId, path, listener);
				}

				cleanFile(counter, junkId, new File(path), count, listener);
			}
		}  else if (item.getContent().itemType == 4 && item.getContent().mergedPaths != null) {//临时文件

			for (String path : item.getContent().mergedPaths) {
				if (count) {
					notifyDeletePath(junkId, path, listener);
				}
				cleanFile(counter, junkId, new File(path), count, listener);
			}
		}  else if (item.getContent().itemType == 41 && item.getContent().mergedPaths != null) {//运行中的APP

			for (String path : item.getContent().mergedPaths) {
				if (count) {
					notifyDeletePath(junkId, path, listener);
				}
				cleanFile(counter, junkId, new File(path), count, listener);
			}
		}  else if (item.getContent().itemType == 5 && item.getContent().cachePaths != null) {//缓存

			for (String path : item.getContent().cachePaths) {
				if (count) {
					notifyDeletePath(junkId, path, listener);
				}
				cleanFile(counter, junkId, new File(path), count, listener);
			}
		}
		else if (item.getContent().itemType == 7 && item.getContent().sdcardPaths != null) {//Sdcard

			for (String path : item.getContent().sdcardPaths) {
				if (count) {
					notifyDeletePath(junkId, path, listener);
				}
				cleanFile(counter, junkId, new File(path), count, listener);
			}
		}
		else if (item.getContent().itemType == 6 && item.getContent().residuePaths != null) {//残留文件

			for (String path : item.getContent().residuePaths) {
				if (count) {
					notifyDeletePath(junkId, path, listener);
				}
				cleanFile(counter, junkId, new File(path), count, listener);
			}
		} else {//垃圾数据
			// Single-path case; nothing happens if the content or its path is null.
			if (item != null && item.getContent() != null && item.getContent().path != null){
				if (count) {
					notifyDeletePath(junkId, item.getContent().path, listener);
				}
				cleanFile(counter, junkId, new File(item.getContent().path), true, listener);
			}
		}
	}

	/**
	 * The shell step runs only on API 14 or later, when not stopped and shellDeleteEnabled is set.
	 * The Java walk then runs on anything still present, so it clears what the shell left and is
	 * the only deletion otherwise. Errors from either step are logged and not rethrown, so the
	 * caller's loop goes on.
	 */
	private void cleanFile(AtomicInteger counter, int junkId, File file, boolean count,
                           JunkCleanListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//14
            if (!stopped.get() && shellDeleteEnabled) {
            	try {//拼装命令删除
                    deletePath(counter, junkId, file.getAbsolutePath(), count, listener);
				}catch (Exception e){
            		ErrorLog.error(e);
				}
            }
        }

		try {
			if (file != null && file.exists())
				cleanDirectory(counter, junkId, file, count, listener);//清空文件
		}catch (Exception e){
			ErrorLog.error(e);
		}
    }

	private final void deletePath(AtomicInteger counter, int junkId, String path, boolean count, JunkCleanListener listener) {
		try {
			// 如果是路径为空
			if (TextUtils.isEmpty(path) || path.trim().equals("/"))
				return;
			// 路径不存在
			File file = new File(path);
			if (!file.exists())
				return;

			// Single quotes keep spaces and shell characters inside one argument, and "--" stops a
			// leading dash being read as an option.
			final String command = "rm -r -- " + quoteShellArg(path);
			AppUtils.execDeleteJunkWithProcess(command);
			// A shell removal counts as one deletion, however many files it removed.
			counter.getAndIncrement();
			if(count) {
				// Notifies on the first deletion and on every tenth after it: counts 1, 10 and 20
				// report, 2 to 9 do not. The 20 ms sleep spaces out UI updates.
				if (counter.get() % 10 == 0 || counter.get() <=1) {
					SystemClock.sleep(20);
					notifyDeletePath(junkId, path, listener);
				}
			}
		}
		catch (Exception e) {
			ErrorLog.error(e);
		}
	}

	/**
	 * Each quote is closed, escaped and reopened, so a'b becomes 'a'\''b'.
	 */
	private static String quoteShellArg(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * True for running apps, for an item whose packageName equals the thumbnails-folder string, or
	 * when the type's path collection has more than 8 entries. For example, 9 cache paths is bulk
	 * and 8 is not. The type and collection pairs match those in cleanContent.
	 */
	private boolean isBulkDelete(CheckableItem<JunkBean> item) {
		if (item.getContent().junkType == 4) {//运行中的APP,可能会有很多
			return true;
		}

		if(item.getContent() != null && item.getContent().packageName != null &&
				item.getContent().packageName.equals(appContext.getString(ResourceIds.StringIds.junk_thumbnails_folder))) {//Thumbnails
			return true;
		}

		if (item.getContent().junkType == 5) {//APK Installers,可能会有很多
			List<String> paths = ((JunkPathItem)item).getPathList();
			if (paths != null && paths.size() > 8) { //多于8个APK时，认为是多个安装包残留
				return true;
			}
		}

		if (item.getContent().itemType == 2 && item.getContent().pathSet != null) {//一组垃圾数据
            if (item.getContent().pathSet.size() > 8)
                return true;
        }
        if (item.getContent().itemType == 4 && item.getContent().mergedPaths != null) {//临时文件
            if (item.getContent().mergedPaths.size() > 8)
            	return true;
        }
        if (item.getContent().itemType == 41 && item.getContent().mergedPaths != null) {//运行中的APP
            if (item.getContent().mergedPaths.size() > 8)
            	return true;
        }
        if (item.getContent().itemType == 5 && item.getContent().cachePaths != null) {//缓存
        	if (item.getContent().cachePaths.size() > 8)
            	return true;
        }
        if (item.getContent().itemType == 7 && item.getContent().sdcardPaths != null) {//Sdcard
        	if (item.getContent().sdcardPaths.size() > 8)
            	return true;
        }
        if (item.getContent().itemType == 6 && item.getContent().residuePaths != null) {//残留文件
        	if (item.getContent().residuePaths.size() > 8)
            	return true;
        }
        return false;
	}

    /**
	 * Cleans all files of the given directory.
	 *
     * Implementation:用广度优先去进行目录嵌套查找，并进行删除，避免目录文件特别大或层次嵌套特别深而导致的OutOfMemory
	 *
	 * @param directory
	 *            the directory to be cleaned
	 */
	private void cleanDirectory(AtomicInteger counter, int junkId, File directory,
                                boolean count, JunkCleanListener listener) {

		Queue<File> queue = new LinkedList<File>();

		File[] files = null;

		// An OutOfMemoryError while listing leaves this directory untouched.
		try {
			files = directory.listFiles();
		} catch (OutOfMemoryError e) {
			return;
		}

		// 对当前目录下子文件进行遍历，进行删除

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					queue.add(files[i]);
				} else {
					deleteFile(counter, junkId, files[i], count, listener);
				}
			}
		} else {

			// 无法列出子文件，按文件删除
			deleteFile(counter, junkId, directory, count, listener);
			// listFiles gives null for a plain file or an unreadable directory, so the entry was
			// deleted as a single file.
			return;
		}
		// 对嵌套的目录结构进行遍历
		// 对第三级及以后的子目录进行遍历，进行删除
		List<File> foldersToDelete = new LinkedList<File>();

		// Every directory reached goes into foldersToDelete in breadth-first order, so parents
		// always come before their descendants.
		while (!queue.isEmpty()) {
			File entry = queue.remove();
			if (entry.isDirectory()) {
				// 将子目录加入删除列表
				foldersToDelete.add(entry);

				// 提高文件夹第三级目录遍历的稳健性
				try {
					files = entry.listFiles();
					// An unlistable subdirectory is skipped but stays in foldersToDelete for a
					// removal attempt.
					if (files == null) {
						continue;
					}
				} catch (OutOfMemoryError e) {
					continue;
				}

				// 对子目录下的文件进行删除
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						queue.add(files[i]);
					} else {
						deleteFile(counter, junkId, files[i], count, listener);// 删除对应的文件
					}
				}
			} else {
				deleteFile(counter, junkId, entry, count, listener);// 删除对应的文件
			}
		}
		{

			int size = foldersToDelete.size();
			// Walks from the end so that deeper folders go first. File.delete removes only empty
			// directories, so a parent succeeds once its children are gone. Every attempt counts
			// toward the counter, whether it succeeds or not.
			while (size > 0) {
				counter.getAndIncrement();
				foldersToDelete.get(size-1).delete();
				if(count) {
					if(counter.get() % 10 == 0) {
						SystemClock.sleep(20);
						notifyDeletePath(junkId, foldersToDelete.get(size-1).getPath(), listener);// 清理目录下的文件
					}
				}
				size--;
			}

			// 彻底清空数据，释放内存
			foldersToDelete.clear();
			queue.clear();
		}

		// The root itself is removed last, once it is empty.
		directory.delete();//如果是空的文件夹，直接删除就可以

	}

	/**
	 * Every attempt counts, but a notice needs a successful delete landing on a multiple of ten; a
	 * failed delete at count 10 reports nothing.
	 */
	private void deleteFile(AtomicInteger counter, int junkId, File file, boolean count, JunkCleanListener listener) {
		counter.getAndIncrement();

		if (stopped.get()){
			if (file.length() > 500 * 1024 && file.getPath().contains("thumbnails")){
				// 大的缩略图文件，暂无特别处理
			}
		}

		if (file.delete()) {
			if (count) {
				if (counter.get() % 10 == 0) {
					SystemClock.sleep(20);
					notifyDeletePath(junkId, file.getPath(), listener);// 清理某个文件
				}
			}
		}
	}

	private static JunkDeleter instance;

	/**
	 * False by default; when true, cleanFile tries a shell rm before the Java walk.
	 */
	public static boolean shellDeleteEnabled;

	/**
	 * Set only by the first getInstance call.
	 */
	private static Context appContext;

	public static JunkDeleter getInstance(Context context) {
		if(instance == null) {
			synchronized (JunkDeleter.class) {
				if(instance == null) {
					appContext = context;
					instance = new JunkDeleter();
				}
			}
		}

		return instance;
	}

	/**
	 * Work runs on a TaskRunner background thread with a fresh counter for each call. A bulk item
	 * is handed to the TaskRunner queue, so its deletion may still be running when the end
	 * callback fires. When count is true the listener is called without a null check, so it must
	 * be non-null.
	 */
	public void doJunkClean(final CheckableItem<JunkBean> item, final int junkId,
							final boolean count,
                            final JunkCleanListener listener) {

		TaskRunner.run(new Runnable() {//后台执行删除任务
			@Override
			public void run() {

				final AtomicInteger counter = new AtomicInteger(0);

                final boolean bulkType = isBulkDelete(item);
				long delay = 0;
                if (bulkType)//批量删除放入队列执行
				{
					TaskRunner.scheduleInQueue(new Runnable() {
						@Override
						public void run () {
							cleanContent(counter, junkId, item, count, listener);
						}
					});

					if (item.getContent().junkType == 4) {
						delay = 0;
					}
					else {
						// Math.random()*200 truncates to 0 to 199, so bulk non-running-app items
						// wait 300 to 499 ms before the end callback; other cases use 0.
						delay = (long) (Math.random() * 200) + 300;
					}
				}
                else {
					cleanContent(counter, junkId, item, count, listener);
				}

                if(count) {
					// The end callback is timed by the delay, not chained to the queued cleanup.
					TaskRunner.scheduleTaskOnUiThread(delay, new Runnable() {
						@Override
						public void run () {
							listener.onJunkCleanItemEnd(junkId);
						}
					});
				}

			}
		});
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public Map<String, ItemInfo> getLastCleanRunningAppMap() {
		return lastCleanRunningApps;
	}
}
