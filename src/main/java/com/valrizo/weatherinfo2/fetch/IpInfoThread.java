/*
 * Background thread that fetches a JSON IP-info record and reads its ip field. Under the shared
 * "LOCK" monitor it publishes that as the owner's external address and wakes the waiting loader.
 * It races CheckIpThread under the same rule: the value is stored only while the owner is not
 * released and no valid address is set yet.
 */
package com.valrizo.weatherinfo2.fetch;

import android.text.TextUtils;

import org.json.JSONObject;

import com.valrizo.weatherinfo2.util.NetworkUtils;

final class IpInfoThread extends Thread
{
	final WeatherManager owner;

	IpInfoThread(WeatherManager owner)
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

			final String url_ipWhois = "http://ipinfo.io/json";
			owner.logDebug(threadName + " -- url:" + url_ipWhois);

			final String response_ipWhois = NetworkUtils.httpGetText(url_ipWhois, null);
			owner.logDebug(threadName + " -- response:" + response_ipWhois);

			if (!TextUtils.isEmpty(response_ipWhois) && owner.isValidJson(response_ipWhois))
			{
				final JSONObject json_ipWhois = new JSONObject(response_ipWhois);

				// getString throws if ip is missing; the catch below logs it and the thread ends
				// without storing anything.
				final String query_ipWhois = json_ipWhois.getString("ip");

				synchronized ("LOCK")
				{
					if (!owner.released)
					{
						if (owner.isValidIpAddress(query_ipWhois) && !owner.isValidIpAddress(owner.externalIpAddress))
						{
							owner.externalIpAddress = query_ipWhois;

							// release

							"LOCK".notify();

							owner.logDebug(threadName + " -- notify... mExternalIpAddress=" + owner.externalIpAddress);
						}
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
