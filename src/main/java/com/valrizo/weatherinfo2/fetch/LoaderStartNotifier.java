/*
 * Posted to the handler to tell the callback a load has started, and skipped once the owner is
 * released.
 */
package com.valrizo.weatherinfo2.fetch;

class LoaderStartNotifier implements Runnable
{
	final WeatherLoaderTask task;

	LoaderStartNotifier(WeatherLoaderTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		if (!task.owner.released)
		{
			task.callback.onLoadStarted();
		}
	}
}
