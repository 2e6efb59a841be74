/*
 * AJTask.Run always passes false as status; ex carries the cause.
 */
package com.welvaRen.http;

/**
 * Told on the executor's thread when a task ends.
 */
public interface AJTaskListener
{
	public void taskCompleted(AJTask<?> task, Object obj);
	public void taskFailed(AJTask<?> task, boolean status, Throwable ex);
}
