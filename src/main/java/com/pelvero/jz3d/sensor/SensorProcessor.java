package com.pelvero.jz3d.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.pelvero.jz3d.UnityMessageSender;

/**
 * Shared body of the processors SensorHelper registers: each reading goes to Unity as "x,y,z"
 * (the three axis values) under the processor's message name, for as long as SensorHelper keeps
 * the listener registered.
 */
abstract class SensorProcessor implements SensorEventListener {

	private final String mMethodName;

	SensorProcessor(String methodName) {
		mMethodName = methodName;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		UnityMessageSender.sendToSdk(mMethodName, values[0] + "," + values[1] + "," + values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Only the readings are reported to Unity.
	}
}
