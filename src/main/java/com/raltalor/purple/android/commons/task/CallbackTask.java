package com.raltalor.purple.android.commons.task;

/**
 * Implements a task which uses a callback to return the result.
 *
 * @param <ResultT>
 *            Type of result returned by this task.
 */
public abstract class CallbackTask<ResultT> extends BaseTask<Void, ResultT>
{

	protected TaskCallback<ResultT> callback;

	public CallbackTask(TaskCallback<ResultT> pCallback)
	{
		callback = pCallback;
	}

	@Override
	protected void onResult(ResultT pResult)
	{
		super.onResult(pResult);
		// Null once detached or when built without a callback; the result is then dropped.
		if (callback != null)
		{
			callback.onResult(pResult);
		}
	}

	@Override
	protected void onError(Exception pError)
	{
		super.onError(pError);
		if (callback != null)
		{
			callback.onError(pError);
		}
	}

	/**
	 * Clears the internal callback for this task. To enforce that no more
	 * callbacks are delivered when this task has returned the underlying task
	 * will be canceled too.
	 */
	public void detach()
	{
		callback = null;
		// Cancelling stops onPostExecute, so no result or error reaches the cleared callback.
		// Passing true also interrupts a running call().
		this.cancel(true);
	}

}
