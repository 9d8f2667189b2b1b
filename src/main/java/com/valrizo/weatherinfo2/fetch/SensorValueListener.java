/*
 * Sensor listener that hands the loader its first ambient temperature, pressure or humidity
 * reading. The loader sets each owner field to its MIN_VALUE marker just before registering that
 * sensor. The listener writes a field only while the marker is still there, then notifies the
 * shared "LOCK" monitor, so later events neither change the value nor wake the loader again.
 * Events after release are ignored.
 */
package com.valrizo.weatherinfo2.fetch;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorValueListener implements SensorEventListener
{
	final WeatherManager owner;

	SensorValueListener(WeatherManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (!owner.released)
		{
			switch (event.sensor.getType())
			{
				case Sensor.TYPE_AMBIENT_TEMPERATURE:
					synchronized ("LOCK")
					{
						if (owner.lastTemperature == Float.MIN_VALUE)
						{
							owner.lastTemperature = event.values[0];
							"LOCK".notify();

							owner.logDebug("onSensorChanged -- notify... mSensorTemperature:" + owner.lastTemperature);
						}
					}

					break;
				case Sensor.TYPE_PRESSURE:
					synchronized ("LOCK")
					{
						if (owner.lastPressure == Float.MIN_VALUE)
						{
							owner.lastPressure = event.values[0];
							"LOCK".notify();

							owner.logDebug("onSensorChanged -- notify... mSensorPressure:" + owner.lastPressure);
						}
					}

					break;
				case Sensor.TYPE_RELATIVE_HUMIDITY:
					synchronized ("LOCK")
					{
						if (owner.lastHumidity == Integer.MIN_VALUE)
						{
							// The humidity reading is truncated to an int, so 45.7 becomes 45.
							owner.lastHumidity = (int) event.values[0];
							"LOCK".notify();

							owner.logDebug("onSensorChanged -- notify... mSensorHumidity:" + owner.lastHumidity);
						}
					}

					break;
				default:
					break;
			}
		}
	}
}
