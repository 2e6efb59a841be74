/*
 * Run calls DoTask and sends its result to taskCompleted; any Throwable goes to taskFailed with
 * status false, including one thrown by taskCompleted itself.
 */
package com.welvaRen.http;

/**
 * A piece of network work that AJTaskExecutor runs away from the main thread; its listener hears
 * the result.
 */
public abstract class AJTask<T> {
	protected AJTaskListener m_listener;

	public AJTask(AJTaskListener listener) {
		m_listener = listener;
	}

	protected abstract T DoTask() throws Exception;

	void Run() {
		try {
			T result = DoTask();
			m_listener.taskCompleted(this, result);
		} catch (Throwable ex) {
			m_listener.taskFailed(this, false, ex);
		}
	}
}
