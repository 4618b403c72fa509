package com.pelvero.jz3d.sensor;

import com.pelvero.jz3d.sdk.api.NativeApiName;

/**
 * Sensor.TYPE_ACCELEROMETER readings (m/s^2 along x, y, z) to Unity's OnAccelerometerCallBack;
 * created by SensorHelper.openSensor(SENSOR_ACCELEROMETER).
 */
public class AccelerometerProcessor extends SensorProcessor {

	public AccelerometerProcessor() {
		super(NativeApiName.OnAccelerometerCallBack);
	}
}
