package com.pelvero.jz3d.sensor;

import com.pelvero.jz3d.sdk.api.NativeApiName;

/**
 * Sensor.TYPE_GYROSCOPE readings (rad/s around x, y, z) to Unity's OnGyroscopeCallBack; created by
 * SensorHelper.openSensor(SENSOR_GYROSCOPE).
 */
public class GyroscopeProcessor extends SensorProcessor {

	public GyroscopeProcessor() {
		super(NativeApiName.OnGyroscopeCallBack);
	}
}
