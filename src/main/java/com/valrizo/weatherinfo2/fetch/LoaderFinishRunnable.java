package com.valrizo.weatherinfo2.fetch;

class LoaderFinishRunnable implements Runnable
{
	final WeatherLoaderTask task;

	LoaderFinishRunnable(WeatherLoaderTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		if (!task.owner.released)
		{
			task.callback.onLocationUnavailable();
		}
	}
}
