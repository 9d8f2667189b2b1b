/*
 * Background thread that asks a plain-text IP-echo service for the device's public address. Under
 * the shared "LOCK" monitor it stores the address on the owner and wakes the loader waiting there,
 * unless the owner is released or a valid address is already set.
 */
package com.valrizo.weatherinfo2.fetch;

import com.valrizo.weatherinfo2.util.NetworkUtils;

final class CheckIpThread extends Thread
{
	final WeatherManager owner;

	CheckIpThread(WeatherManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		final String threadName = getName();

		try
		{
			owner.logDebug(threadName + " -- start...");

			// fetch

			final String url_check = "http://checkip.amazonaws.com";
			owner.logDebug(threadName + " -- url:" + url_check);

			final String response_check = NetworkUtils.httpGetText(url_check, null);
			owner.logDebug(threadName + " -- response:" + response_check);

			// String literals are interned, so every "LOCK" in these classes is one monitor.
			// Holding it makes the check-then-set below atomic against IpInfoThread.
			synchronized ("LOCK")
			{
				if (!owner.released)
				{
					// The first valid answer wins. The loader clears externalIpAddress before each
					// run, so a later reply from the other lookup is ignored.
					if (owner.isValidIpAddress(response_check) && !owner.isValidIpAddress(owner.externalIpAddress))
					{
						owner.externalIpAddress = response_check;

						// release

						"LOCK".notify();

						owner.logDebug(threadName + " -- notify... mExternalIpAddress=" + owner.externalIpAddress);
					}
				}
			}
		}
		catch (final Exception e)
		{
			owner.logDebug(e.getLocalizedMessage());
		}

		owner.logDebug(threadName + " -- done...");
	}
}
