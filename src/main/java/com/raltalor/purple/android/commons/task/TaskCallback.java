package com.raltalor.purple.android.commons.task;

/**
 * Callback interface for results or errors from a task.
 */
public interface TaskCallback<Result>
{
	/**
	 * This method will be called from the main thread with the result from the
	 * task.
	 *
	 * @param pResult
	 *            Result returned by the task.
	 */
	public void onResult(Result pResult);

	/**
	 * This method will be called from the main thread with any exception
	 * occurred during the task.
	 *
	 * @param pError
	 *            Error delivered from the task.
	 */
	public void onError(Exception pError);
}
