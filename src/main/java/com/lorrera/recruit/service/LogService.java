/*
 * Appends queued log lines to AppPaths.logFile on a background thread that onCreate starts. onBind
 * returns null, so the service can be started but not bound.
 */
package com.lorrera.recruit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.FileUtils;

public class LogService extends Service {
	private Thread logThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		logThread = new Thread() {
			@Override
			public void run() {
				super.run();
				
				while (true) {
					try {
						String msg = LogQueue.queue.take();
						String filePath = AppPaths.logFile;
						// Each line rereads the whole file and rewrites it with the line added,
						// because writeFile overwrites. An empty or missing file gets the line
						// with no leading newline. Any failure is dropped, and the loop waits for
						// the next line.
						String old = FileUtils.readFile(filePath);
						if (!TextUtils.isEmpty(old)) {
							FileUtils.writeFile(filePath, (old + "\n" + msg));
						} else {
							FileUtils.writeFile(filePath, msg);
						}
					} catch (Exception e) {
						e.getLocalizedMessage();
					}
				}
			}
		};
		
		logThread.start();
	}
}
