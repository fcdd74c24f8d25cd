package com.lantalio.framework.db.update;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.framework.db.DBOpenHelper;
import com.lantalio.storage.Storage;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs queued update tasks one at a time, each on a new thread, against the temporary database. It
 * then records whether that database has to replace the public one.
 */
public class DBUpdateManager {

	public static final String NEED_DO_END_COPY = "DBUpdateManager_PUB_NEED_DO_END_COPY";

	private static DBUpdateManager singleInstance;

	private final static LinkedList<TimerTask> tasks = new LinkedList<TimerTask>();

	private DBUpdateManager() {

	}

	public static DBUpdateManager getInstance() {
		if (singleInstance == null) {
			synchronized (DBUpdateManager.class) {
				if (singleInstance == null) {
					singleInstance = new DBUpdateManager();
				}
			}
		}
		return singleInstance;
	}

	public void addTask(TimerTask task) {
		synchronized (tasks) {
			File tempFile = QApplication.getContext().getDatabasePath(DBOpenUpdateHelper.DBNAME);
			// The copy is made only when the queue is empty and no temp file exists. An existing
			// temp file is kept along with the updates already in it.
			if (ArrayUtils.isEmpty(tasks) && !tempFile.exists()) {
				DBOpenUpdateHelper.initDB();
			}
			tasks.add(task);
		}
	}

	/**
	 * The target is deleted first because File.renameTo can fail when the target already exists.
	 */
	public static synchronized boolean renameFile(File sourceFile, File targetFile) {
		boolean renameFlag = false;
		if (sourceFile != null && sourceFile.exists()) {
			if (targetFile.exists()) {
				targetFile.delete();
			}
			renameFlag = sourceFile.renameTo(targetFile);
		}
		return renameFlag;
	}

	// Stores whether the temporary database still has to replace the public one
	private void checkEnd() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs one second after scheduling. The flag is true only when no task is queued
				// and the temp file still exists.
				boolean needEndCopy = ArrayUtils.isEmpty(tasks)
						&& QApplication.getContext().getDatabasePath(DBOpenUpdateHelper.DBNAME).exists();
				Storage.newStorage(QApplication.getContext()).putBoolean(NEED_DO_END_COPY, needEndCopy);
			}
		}, 1000);
	}

	public void doEndCopy() {
		File tempFile = QApplication.getContext().getDatabasePath(DBOpenUpdateHelper.DBNAME);
		if (tempFile.exists()) {
			File publicDbFile = QApplication.getContext().getDatabasePath(DBOpenHelper.DBNAME);
			// readers keep the public database open; closing it makes the next read open the new file
			DBOpenHelper.getInstance().close();
			renameFile(tempFile, publicDbFile);
			// After a successful rename this finds no file. It only removes the temp file when the
			// rename failed.
			tempFile.delete();
		}
	}

	private void onTaskComplete(TimerTask task) {
		synchronized (tasks) {
			tasks.remove(task);
			checkTask();
		}
	}

	/**
	 * Each call starts a thread for the head task. When that task finishes, onTaskComplete removes
	 * it and calls this method again, so tasks run in queue order, one after another.
	 */
	public void checkTask() {
		synchronized (tasks) {
			if (tasks.size() > 0) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						if (tasks.size() > 0) {
							TimerTask task = tasks.get(0);
							// The task stays at the head while it runs, so addTask sees a
							// non-empty queue and does not copy the database again. A task that throws
							// is logged and removed like one that finishes.
							try {
								task.run();
							} catch (Exception e) {
								QLog.e(e);
							}
							onTaskComplete(task);
						} else {
							checkEnd();
						}
					}
				});
				thread.start();
			} else {
				checkEnd();
			}
		}
	}

}
