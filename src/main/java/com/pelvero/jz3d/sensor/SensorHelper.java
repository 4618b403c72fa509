/*
 * Turns motion sensors on and off by a helper constant and keeps their listeners registered with
 * Android's SensorManager. init must run before any other call, since it fetches the SensorManager
 * that every other method uses. openSensor maps the constant to an Android sensor type and
 * processor class, builds a listener by reflection, registers it and records it in processorMap
 * under the Android type. closeSensor reverses this for one sensor. pause and resume unregister
 * and re-register every recorded listener, for use around the host's lifecycle.
 */
package com.pelvero.jz3d.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

public class SensorHelper {
	
	private static SensorHelper sInstance = null;
	/**
	 * Lazily creates one shared instance on first call; later calls return the same object.
	 */
	public static SensorHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SensorHelper();
		}
		
		return sInstance;
	}
	
	private SensorHelper() {

	}
	
	public static final int SENSOR_GYROSCOPE = 1;
	public static final int SENSOR_ACCELEROMETER = 2;
	
	/**
	 * Translates the public helper constants into Android sensor types, e.g. SENSOR_GYROSCOPE (1)
	 * becomes Sensor.TYPE_GYROSCOPE; a constant absent here makes every operation a no-op.
	 */
	private static final HashMap<Integer, Integer> sHelperType2SensorType = new HashMap<Integer, Integer>() {{
		put(SENSOR_GYROSCOPE, Sensor.TYPE_GYROSCOPE);
		put(SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER);
	}};
	
	/**
	 * Keyed by the helper constant, not by the Android type, so lookups use operateType directly.
	 */
	private static final HashMap<Integer, Class> sSensorType2ProcessorClass = new HashMap<Integer, Class>() {{
		put(SENSOR_GYROSCOPE, GyroscopeProcessor.class);
		put(SENSOR_ACCELEROMETER, AccelerometerProcessor.class);
	}};
	
	static private Context mContext = null;
	/**
	 * Passed as the rate to registerListener; 1 matches SensorManager.SENSOR_DELAY_GAME.
	 */
	static private int UPDATE_INTERVAL = 1;
	private SensorManager mSensorManager;
	/**
	 * Keyed by Android sensor type; an entry exists only for a sensor that was successfully
	 * registered in openSensor.
	 */
	private HashMap<Integer, SensorEventListener> processorMap = new HashMap<Integer, SensorEventListener>();
	
	public void init(Context context) {
		mContext = context;
		mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void resume() {
		// 遍历map中所有listener，进行注册监听
		for (Map.Entry<Integer, SensorEventListener> entry : processorMap.entrySet()) {
			Integer nativeSensorType = entry.getKey();
			SensorEventListener processor = entry.getValue();
			
			Sensor systemSensor = mSensorManager.getDefaultSensor(nativeSensorType);
			if (null == systemSensor) {
				continue;
			}
			
			// Listeners stay in the map while paused, so resume restores exactly the sensors
			// opened before.
			mSensorManager.registerListener(processor, systemSensor, UPDATE_INTERVAL);
		}
	}
	
	public void pause() {
		for (Map.Entry<Integer, SensorEventListener> entry : processorMap.entrySet()) {
			Integer nativeSensorType = entry.getKey();
			SensorEventListener processor = entry.getValue();	
			Sensor mSensor = mSensorManager.getDefaultSensor(nativeSensorType);
			if (null == mSensor) {
				continue;
			}
			// unregisterListener with only a listener detaches it from all sensors it was
			// registered for.
			mSensorManager.unregisterListener(processor);
		}
	}
	
	// 查询软开关是否已打开(operateType定义在SensorHelper中)
	public boolean isSensorOpened(int operateType) {
		if (!sHelperType2SensorType.containsKey(operateType)) {
			return false;
		}
		// For example, operateType 3 has no mapping and returned false above; SENSOR_ACCELEROMETER
		// looks up Sensor.TYPE_ACCELEROMETER here.
		int nativeSensorType = sHelperType2SensorType.get(operateType);
		return processorMap.containsKey(nativeSensorType);
	}
	
	// 打开软开关(operateType定义在SensorHelper中)
	public void openSensor(int operateType) {
		// 没有注册过该sensor类型
		if (!sHelperType2SensorType.containsKey(operateType)) {
			return;
		}
		int nativeSensorType = sHelperType2SensorType.get(operateType);
		
		// 是否已经打开过该sensor
		if (processorMap.containsKey(nativeSensorType)) {
			return;
		}
		
		// 创建processor，并注册到map中
		if (!sSensorType2ProcessorClass.containsKey(operateType)) {
			return;
		}
		Class processorClass = sSensorType2ProcessorClass.get(operateType);
		try {
			// newInstance needs a public no-argument constructor; failures are only printed and
			// leave the sensor closed.
			SensorEventListener processor = (SensorEventListener) processorClass.newInstance();
			
			if (null == processor) {
				return;
			}
			
			Sensor systemSensor = mSensorManager.getDefaultSensor(nativeSensorType);
			if (null == systemSensor) {
				// A device without this sensor leaves nothing in processorMap, so isSensorOpened
				// stays false.
				return;
			}
			mSensorManager.registerListener(processor, systemSensor, UPDATE_INTERVAL);
			
			processorMap.put(nativeSensorType, processor);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	public void closeSensor(int operateType) {
		// 没有注册过该sensor类型
		if (!sHelperType2SensorType.containsKey(operateType)) {
			return;
		}
		int nativeSensorType = sHelperType2SensorType.get(operateType);
		
		// 是否打开过该sensor
		if (!processorMap.containsKey(nativeSensorType)) {
			return;
		}
		
		// 注销listener，并在processorMap中remove
		SensorEventListener processor = processorMap.get(nativeSensorType);
		mSensorManager.unregisterListener(processor);
		processorMap.remove(nativeSensorType);
	}
}
