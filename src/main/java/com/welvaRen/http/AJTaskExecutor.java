/*
 * Queues tasks on a fixed pool of two threads, so at most two run at once and the rest wait in
 * order.
 */
package com.welvaRen.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs AJTasks on a small pool of threads.
 */
public class AJTaskExecutor {
	private ExecutorService m_executor = Executors.newFixedThreadPool(2);

	public AJTaskExecutor(Context context) {
	}

	public void execute(final AJTask<?> task) {
		m_executor.execute(new Runnable() {
			public void run() {
				// Listeners are therefore called on a pool thread, not the main thread.
				task.Run();
			}
		});
	}
}
