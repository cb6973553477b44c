package com.raltalor.purple.android.commons.task;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a simple {@link AsyncTask} which returns a value and handles
 * errors of the executed {@link Callable}.
 */
public abstract class BaseTask<Progress, Result> extends AsyncTask<Void, Progress, Result>
		implements
			Callable<Result>
{
	private static final Logger logger = LoggerFactory.getLogger(BaseTask.class);

	private Exception error;

	@Override
	protected Result doInBackground(Void... pParams)
	{
		return executeCall(pParams);
	}

	/**
	 * Any exception from call() is stored and null is returned; onPostExecute then reports it on
	 * the main thread.
	 */
	protected final Result executeCall(final Void... params)
	{
		try
		{
			return call();
		}
		catch (InterruptedException e)
		{
			error = e;
			// Runs on the background thread, before onPostExecute passes the same error to onError
			// again.
			onInterrupted(e);
		}
		catch (Exception e)
		{
			error = e;

		}

		return null;
	}

	@Override
	protected final void onPostExecute(Result pResult)
	{
		try
		{
			if (this.error == null)
			{
				onResult(pResult);
			}
			else
			{
				onError(this.error);
			}
		}
		finally
		{
			// Runs even when onResult or onError throws. A cancelled task gets no onPostExecute,
			// so none of these hooks run.
			onFinished();
		}
	}

	/**
	 * Can be overridden to handle interruption events.<br />
	 * By default this forwards the interruption exception to
	 * {@link #onError(Exception)}.
	 */
	protected void onInterrupted(final Exception e)
	{
		onError(e);
	}

	protected void onError(Exception pError)
	{
		logger.error(pError.getMessage(), pError);
	}

	protected void onResult(Result pResult)
	{
		// subclasses will override.
	}

	protected void onFinished()
	{
		// subclasses can override.
	}
}
