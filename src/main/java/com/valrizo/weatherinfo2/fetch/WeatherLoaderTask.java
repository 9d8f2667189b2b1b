/*
 * Background job that builds one WeatherInfoModel, holding the shared "LOCK" monitor for the whole
 * fetch and waiting on it for each missing input. It first looks for a recent last-known fix, or a
 * fresh one via LocationRequestRunnable and WeatherLocationListener. Failing that, it uses the IP
 * address set by the lookup threads after owner.fetchIpAddress. With a location or IP it finds a
 * place ID, queries the weather service, and can fall back to reverse geocoding plus a place-name
 * query; readings from any present sensors then replace the online values. Start and result reach
 * the callback through runnables posted to the handler.
 */
package com.valrizo.weatherinfo2.fetch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valrizo.weatherinfo2.util.ContextBoundTask;
import com.valrizo.weatherinfo2.util.NetworkUtils;

class WeatherLoaderTask extends ContextBoundTask
{
	final WeatherManager owner;
	final WeatherCallback callback;
	/**
	 * Thread that runs location registration and removal and every callback delivery.
	 */
	final Handler handler;
	final LocationManager locationManager;
	/**
	 * Each sensor may be null; a null sensor is skipped and its online value is kept.
	 */
	final Sensor temperatureSensor;
	final SensorManager sensorManager;
	final Sensor humiditySensor;
	final Sensor pressureSensor;
	/**
	 * Chooses Fahrenheit output; the fetch itself always requests Celsius.
	 */
	final boolean fahrenheit;

	WeatherLoaderTask(WeatherManager owner, Context context, WeatherCallback callback, Handler handler,
			LocationManager locationManager, Sensor temperatureSensor, SensorManager sensorManager,
			Sensor humiditySensor, Sensor pressureSensor, boolean fahrenheit)
	{
		super(context);

		this.owner = owner;
		this.callback = callback;
		this.handler = handler;
		this.locationManager = locationManager;
		this.temperatureSensor = temperatureSensor;
		this.sensorManager = sensorManager;
		this.humiditySensor = humiditySensor;
		this.pressureSensor = pressureSensor;
		this.fahrenheit = fahrenheit;
	}

	/**
	 * True only with fine-location permission granted and the GPS provider enabled. The permission
	 * check comes first, so isProviderEnabled is never reached without it.
	 */
	boolean isGpsAvailable(Context context, LocationManager lm)
	{
		boolean isGpsAvailable = false;

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			isGpsAvailable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		return isGpsAvailable;
	}

	/**
	 * Same as isGpsAvailable but for the network provider, gated on coarse-location permission.
	 */
	final boolean isNetworkAvailable(Context context, LocationManager lm)
	{
		boolean isNetworkAvailable = false;

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			isNetworkAvailable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		return isNetworkAvailable;
	}

	/**
	 * Returns a last-known fix under one hour old, or null. With both providers present, GPS wins
	 * only if it is newer than the network fix and still fresh; otherwise the network fix is used
	 * if fresh. For example, a GPS fix 20 minutes old and a network fix 5 minutes old give the
	 * network fix, while both over 3,600,000 ms old give null.
	 */
	private Location getRecentLocation(Context context, LocationManager lm)
	{
		// 3600000 milliseconds, for one hour
		final int ONE_HOUR = 1000 * 60 * 60;

		Location recentLocation = null;

		// get from last known locations
		Location lastKnownLocationFromGPS = null;

		if (isGpsAvailable(context, lm))
		{
			lastKnownLocationFromGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		Location lastKnownLocationFromNETWORK = null;

		if (isNetworkAvailable(context, lm))
		{
			lastKnownLocationFromNETWORK = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		final long now = System.currentTimeMillis();

		if (lastKnownLocationFromGPS != null && lastKnownLocationFromNETWORK != null)
		{
			if (lastKnownLocationFromGPS.getTime() > lastKnownLocationFromNETWORK.getTime()
					&& now - lastKnownLocationFromGPS.getTime() < ONE_HOUR)
			{
				recentLocation = lastKnownLocationFromGPS;
			}
			else if (now - lastKnownLocationFromNETWORK.getTime() < ONE_HOUR)
			{
				recentLocation = lastKnownLocationFromNETWORK;
			}
		}
		else if (lastKnownLocationFromGPS != null && now - lastKnownLocationFromGPS.getTime() < ONE_HOUR)
		{
			recentLocation = lastKnownLocationFromGPS;
		}
		else if (lastKnownLocationFromNETWORK != null && now - lastKnownLocationFromNETWORK.getTime() < ONE_HOUR)
		{
			recentLocation = lastKnownLocationFromNETWORK;
		}

		return recentLocation;
	}

	/**
	 * Returns a model only when every network step parses and all four values are set. Any failure
	 * along the way is logged and yields null, which ResultDeliverRunnable reports as an error.
	 * The context is used for permission and connectivity checks and is handed to the posted
	 * runnables.
	 */
	protected WeatherInfoModel fetchWeather(Context context, Void... params)
	{
		WeatherInfoModel weatherInfo = null;

		try
		{
			// clean GPS aid

			if (isGpsAvailable(context, locationManager) && !owner.released)
			{
				// force_xtra_injection is sent only when the provider returns true for
				// delete_aiding_data. Neither is sent when GPS is unavailable or the owner is
				// released.
				boolean result = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data",
						null);

				if (result)
				{
					locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
				}
			}

			// Held for the whole fetch, network calls included. The listeners and IP threads
			// synchronize on this same interned literal, so they can store values and notify only
			// while this thread is inside one of the wait calls, which release the monitor.
			synchronized ("LOCK")
			{
				// get location

				owner.externalIpAddress = null;
				// externalIpAddress was just cleared so the IP threads accept a fresh answer. A
				// non-null lastLocation here skips both the location wait and the IP lookup.
				owner.lastLocation = getRecentLocation(context, locationManager);

				if (owner.lastLocation == null)
				{
					// A fresh fix is requested only when some provider is usable; otherwise
					// lastLocation stays null and the IP path below runs.
					if (isGpsAvailable(context, locationManager) || isNetworkAvailable(context, locationManager))
					{
						// register

						handler.post(new LocationRequestRunnable(this, context));

						// wait location update

						try
						{
							if (!owner.released)
							{
								owner.logDebug("loadWeatherInfoAsync -- wait mLastKnownLocation...");

								// Waits 3000 ms with a data connection and 30000 ms without. wait
								// returns early when WeatherLocationListener notifies; on timeout
								// lastLocation is still null.
								if (NetworkUtils.isNetworkConnected(context))
								{
									"LOCK".wait(3000);
								}
								else
								{
									"LOCK".wait(30000);
								}
							}

							// remove

							handler.post(new LocationRemoveRunnable(this, context));

							// result

							owner.logDebug("loadWeatherInfoAsync -- mLastKnownLocation=" + owner.lastLocation);
						}
						catch (final InterruptedException e)
						{
							// Restores the interrupt flag and returns null; the finally block
							// still posts location removal and unregisters the sensor listener.
							owner.logDebug(e.getLocalizedMessage());
							Thread.currentThread().interrupt();
							return null;
						}
					}
				}

				// get ip address

				owner.logDebug("loadWeatherInfoAsync -- mIsRelease=" + owner.released);

				// Runs only when no location was obtained. The lookup threads store the first
				// valid address and notify, which ends this wait of up to 30 seconds early.
				if (!owner.released && owner.lastLocation == null)
				{
					owner.fetchIpAddress();

					// wait ip response

					try
					{
						owner.logDebug("loadWeatherInfoAsync -- wait mExternalIpAddress...");

						"LOCK".wait(30000);

						owner.logDebug("loadWeatherInfoAsync -- mExternalIpAddress:" + owner.externalIpAddress);
					}
					catch (final InterruptedException e)
					{
						owner.logDebug(e.getLocalizedMessage());
						Thread.currentThread().interrupt();
						return null;
					}
				}

				// fetch weather info

				if (!owner.released && (owner.lastLocation != null || owner.isValidIpAddress(owner.externalIpAddress)))
				{
					try
					{
						// Exactly one branch below sets the URL, because the guard above requires
						// either a location or a valid IP.
						String url_fl = null;

						if (owner.lastLocation != null)
						{
							// A location is sent as latitude,longitude text, for example
							// 52.37,4.89, and takes priority over the IP address, which is sent as
							// is.
							url_fl = String.format(
									"http://gws2.maps.yahoo.com/findlocation?pf=1&locale=en_US&offset=15&flags=&q=%s&gflags=R&start=0&count=100&format=json",
									owner.lastLocation.getLatitude() + "," + owner.lastLocation.getLongitude());
						}
						else if (owner.isValidIpAddress(owner.externalIpAddress))
						{
							url_fl = String.format(
									"http://gws2.maps.yahoo.com/findlocation?pf=1&locale=en_US&offset=15&flags=&q=%s&gflags=R&start=0&count=100&format=json",
									owner.externalIpAddress);
						}

						// fetch response

						owner.logDebug("loadWeatherInfoAsync -- url:" + url_fl);

						// An empty or non-JSON response skips the rest of the chain and leaves the
						// model null.
						final String response_fl = NetworkUtils.httpGetText(url_fl, null);

						// Release is checked after each request, so a release during a slow call
						// discards everything that follows.
						if (!owner.released)
						{
							owner.logDebug("loadWeatherInfoAsync -- response:" + response_fl);

							if (!TextUtils.isEmpty(response_fl) && owner.isValidJson(response_fl))
							{
								// parse

								final JSONObject jsonfl = new JSONObject(response_fl);
								// Result may be a single object or an array. For an array the
								// first match is used, and an empty array leaves resultfl null,
								// ending with no model.
								final Object result = jsonfl.get("Result");
								JSONObject resultfl = null;

								if (result instanceof JSONObject)
								{
									resultfl = (JSONObject) result;
								}
								else if (result instanceof JSONArray)
								{
									final JSONArray arr = (JSONArray) result;

									if (arr.length() > 0)
									{
										resultfl = (JSONObject) arr.get(0);
									}
								}

								if (resultfl != null)
								{
									// Builds a weather query for the place's woeid with u="c",
									// then URL-encodes it as UTF-8 so its quotes and spaces fit in
									// the query string.
									String query = String.format(
											"select * from weather.forecast where woeid in (%s) and u=\"c\"",
											resultfl.getString("woeid"));
									query = URLEncoder.encode(query, "UTF-8");
									final String url_yahoo = String.format(
											"http://query.yahooapis.com/v1/public/yql?q=%s&format=json&diagnostics=true",
											query);

									// fetch response

									owner.logDebug("loadWeatherInfoAsync -- url:" + url_yahoo);

									final String response_yahoo = NetworkUtils.httpGet(url_yahoo, null);

									if (!owner.released)
									{
										owner.logDebug("loadWeatherInfoAsync -- response:" + response_yahoo);

										if (!TextUtils.isEmpty(response_yahoo) && owner.isValidJson(response_yahoo))
										{
											// parse

											final JSONObject json_yahoo = new JSONObject(response_yahoo);
											final JSONObject jsonquery = new JSONObject(json_yahoo.getString("query"));
											final String results_yahoo = jsonquery.getString("results");
											JSONObject resultquery = null;

											// A JSON null results value comes back from getString
											// as the text "null", so both it and empty text count
											// as no result. With a device location the code then
											// falls back to reverse geocoding the coordinates.
											if (!TextUtils.isEmpty(results_yahoo) && !"null".equals(results_yahoo))
											{
												resultquery = new JSONObject(results_yahoo);
											}
											else if (owner.lastLocation != null)
											{
												// address

												final String latlngquery = owner.lastLocation.getLatitude() + ","
														+ owner.lastLocation.getLongitude();
												final String url_google = String
														.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%s&sensor=true&language=en",
																latlngquery);

												// fetch response

												owner.logDebug("loadWeatherInfoAsync -- url:" + url_google);

												final String response_google = NetworkUtils.httpGet(url_google, null);

												if (!owner.released)
												{
													owner.logDebug("loadWeatherInfoAsync -- response:"
															+ response_google);

													if (!TextUtils.isEmpty(response_google)
															&& owner.isValidJson(response_google))
													{
														// parse

														final JSONObject json_google = new JSONObject(response_google);
														final String status = json_google.getString("status");

														// Only an OK status with at least one result
														// continues, and the first result's
														// formatted_address is used.
														if ("OK".equals(status))
														{
															final JSONArray results_google = json_google
																	.getJSONArray("results");

															if (results_google.length() > 0)
															{
																final JSONObject first_google = results_google
																		.getJSONObject(0);
																final String formatted_address = first_google
																		.getString("formatted_address");

																if (!TextUtils.isEmpty(formatted_address))
																{
																	// query

																	query = String.format(
																			"select woeid from geo.places where text=\"%s\"",
																			formatted_address);
																	// Nests the place-name lookup as the woeid list,
																	// giving select * from weather.forecast where woeid
																	// in (select woeid from geo.places where text="...")
																	// and u="c".
																	query = String.format(
																			"select * from weather.forecast where woeid in (%s) and u=\"c\"",
																			query);
																	query = URLEncoder.encode(query, "UTF-8");
																	final String url_yahoo_2 = String
																			.format("http://query.yahooapis.com/v1/public/yql?q=%s&format=json&diagnostics=true",
																					query);

																	// fetch response

																	owner.logDebug("loadWeatherInfoAsync -- url:"
																			+ url_yahoo_2);

																	final String response_yahoo_2 = NetworkUtils
																			.httpGet(url_yahoo_2, null);

																	if (!owner.released)
																	{
																		owner.logDebug("loadWeatherInfoAsync -- response:"
																				+ response_yahoo_2);

																		if (!TextUtils.isEmpty(response_yahoo_2)
																				&& owner.isValidJson(response_yahoo_2))
																		{
																			// parse

																			final JSONObject jsonquery_2 = new JSONObject(
																					response_yahoo_2);
																			final JSONObject json_yahoo_2 = new JSONObject(
																					jsonquery_2.getString("query"));
																			final String results_yahoo_2 = json_yahoo_2
																					.getString("results");
																			resultquery = new JSONObject(results_yahoo_2);
																		}
																	}
																}
															}
														}
													}
												}
											}

											if (resultquery != null)
											{
												// channel, like Result above, may be an object or an
												// array whose first element is used.
												final Object channel = resultquery.get("channel");
												JSONObject resultchannel = null;

												if (channel instanceof JSONObject)
												{
													resultchannel = (JSONObject) channel;
												}
												else if (channel instanceof JSONArray)
												{
													final JSONArray arr = (JSONArray) channel;

													if (arr.length() > 0)
													{
														resultchannel = (JSONObject) arr.get(0);
													}
												}

												if (resultchannel != null)
												{
													// location

													final JSONObject location = resultchannel.getJSONObject("location");
													final String city = location.getString("city");

													// condition

													final JSONObject condition = resultchannel.getJSONObject("item")
															.getJSONObject("condition");
													// These online values are the defaults; each present
													// sensor below may replace one of them.
													float temperature = condition.getInt("temp");

													// atmosphere

													final JSONObject atmosphere = resultchannel
															.getJSONObject("atmosphere");
													int humidity = atmosphere.getInt("humidity");
													float pressure = (float) atmosphere.getDouble("pressure");

													// fetch temperature value

													if (temperatureSensor != null)
													{
														try
														{
															// Resets the marker so SensorValueListener stores
															// the next temperature event. The wait ends on its
															// notify or after 30 seconds, in which case the
															// online temperature is kept.
															owner.lastTemperature = Float.MIN_VALUE;

															if (!owner.released)
															{
																// register sensor

																owner.logDebug("loadWeatherInfoAsync -- wait temperatureSensor...");

																sensorManager.registerListener(owner.sensorListener,
																		temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);

																// wait sensor update

																"LOCK".wait(30000);

																// result

																if (owner.lastTemperature != Float.MIN_VALUE)
																{
																	temperature = owner.lastTemperature;
																}
															}
														}
														catch (final InterruptedException e)
														{
															owner.logDebug(e.getLocalizedMessage());
															// With the interrupt flag restored, each later wait
															// throws at once, so the remaining sensors also keep
															// their online values.
															Thread.currentThread().interrupt();
														}
													}

													// fetch humidity value

													if (humiditySensor != null)
													{
														try
														{
															// Humidity and pressure follow the same pattern.
															// Earlier sensors stay registered until the finally
															// block, but SensorValueListener ignores any sensor
															// whose field is no longer at its marker.
															owner.lastHumidity = Integer.MIN_VALUE;

															if (!owner.released)
															{
																// register sensor

																owner.logDebug("loadWeatherInfoAsync -- wait humiditySensor...");

																sensorManager.registerListener(owner.sensorListener,
																		humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);

																// wait sensor update

																"LOCK".wait(30000);

																// result

																if (owner.lastHumidity != Integer.MIN_VALUE)
																{
																	humidity = owner.lastHumidity;
																}
															}
														}
														catch (final InterruptedException e)
														{
															owner.logDebug(e.getLocalizedMessage());
															Thread.currentThread().interrupt();
														}
													}

													// fetch pressure value

													if (pressureSensor != null)
													{
														try
														{
															owner.lastPressure = Float.MIN_VALUE;

															if (!owner.released)
															{
																// register sensor

																owner.logDebug("loadWeatherInfoAsync -- wait pressureSensor...");

																sensorManager.registerListener(owner.sensorListener,
																		pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);

																// wait sensor update

																"LOCK".wait(30000);

																// result

																if (owner.lastPressure != Float.MIN_VALUE)
																{
																	pressure = owner.lastPressure;
																}
															}
														}
														catch (final InterruptedException e)
														{
															owner.logDebug(e.getLocalizedMessage());
															Thread.currentThread().interrupt();
														}
													}

													// create weather info

													if (!owner.released)
													{
														// calculate Temperature and Humidity Index (THI)

														int heatIndex = Integer.MIN_VALUE;

														// computeHeatIndex is called only when both inputs
														// are set. The model is built only when temperature,
														// humidity, pressure and the index all hold values,
														// with the current time as its timestamp.
														if (temperature != Float.MIN_VALUE
																&& humidity != Integer.MIN_VALUE)
														{
															heatIndex = owner.computeHeatIndex(temperature, humidity);
														}

														if (temperature != Float.MIN_VALUE
																&& humidity != Integer.MIN_VALUE
																&& pressure != Float.MIN_VALUE
																&& heatIndex != Integer.MIN_VALUE)
														{
															weatherInfo = new WeatherInfoModel(city,
																	temperature, humidity,
																	pressure, heatIndex,
																	System.currentTimeMillis(), fahrenheit);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					catch (final Exception e)
					{
						owner.logDebug(e.getLocalizedMessage());
					}
				}
			}
		}
		catch (final Exception e)
		{
			// Exceptions from the GPS commands or the location steps are logged, and the method
			// returns null.
			owner.logDebug(e.getLocalizedMessage());
		}
		finally
		{
			// unregister

			handler.post(new LocationRemoveRunnable(this, context));

			// unregister sensors listener

			sensorManager.unregisterListener(owner.sensorListener);
		}

		// Null unless the full chain succeeded; by now the finally block has posted location
		// removal and unregistered the sensor listener on every path.
		return weatherInfo;
	}

	/**
	 * Posts the start notice only when a callback exists; LoaderStartNotifier itself checks
	 * release on the handler's thread.
	 */
	protected void notifyStart(Context context)
	{
		if (callback != null)
		{
			handler.post(new LoaderStartNotifier(this));
		}
	}

	/**
	 * A null weatherInfo is still posted, and ResultDeliverRunnable turns it into onError.
	 */
	protected void notifyResult(Context context, WeatherInfoModel weatherInfo)
	{
		if (callback != null)
		{
			handler.post(new ResultDeliverRunnable(this, weatherInfo, context));
		}
	}

	/**
	 * These ContextBoundTask hooks receive Object values and cast them; runInBackground passes no
	 * params to fetchWeather.
	 */
	@Override
	protected void onOwnerPreExecute(Object context)
	{
		notifyStart((Context) context);
	}

	@Override
	protected Object runInBackground(Object context, Object[] params)
	{
		return fetchWeather((Context) context);
	}

	@Override
	protected void onOwnerPostExecute(Object context, Object result)
	{
		notifyResult((Context) context, (WeatherInfoModel) result);
	}
}
