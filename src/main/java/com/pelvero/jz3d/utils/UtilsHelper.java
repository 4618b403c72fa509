/*
 * Static helpers that connect an Android app to the engine side and report device state. init
 * stores the context, builds a Handler and registers battery, network and orientation listeners.
 * Those listeners cache battery level and state, network status and screen rotation in static
 * fields, and push each change through UnityMessageSender.sendToSdk; the getters return the cached
 * values. Other methods read device and app facts (identifiers, versions, MAC address, SIM
 * operator, storage, notch presence and size on several vendor ROMs), use the clipboard and set
 * window brightness. Dialogs and toasts are posted as Messages to the Handler, and clipboard and
 * brightness writes are run on the UI thread. init must run first, because nearly every method
 * uses mContext, mHandler or clipboardManager, and several cast mContext to Activity.
 */
package com.pelvero.jz3d.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvero.jz3d.UnityMessageSender;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UtilsHelper {
	/**
	 * SharedPreferences file name and key under which getUid stores a generated ID, so later calls
	 * and restarts reuse the same value.
	 */
	private static final String AUC_PREFERENCE = "AUC";
	private static final String PREF_EMULATOR_DEVICE_ID = "device_ID";
	/**
	 * Message.what codes read by init's Handler: SHOW_DIALOG needs an AlertDialog.Builder in obj,
	 * and MAKE_TOAST needs a Bundle holding a "text" string.
	 */
	public static final int MSG_TYPE_MAKE_TOAST 				= 2;
	public static final int MSG_TYPE_SHOW_DIALOG				= 1;

	/**
	 * Set once by init and used without null checks afterwards; methods that cast it to Activity
	 * need init to have been given an Activity.
	 */
	private static Context 	mContext = null;
	private static Handler 	mHandler = null;
	private static ClipboardManager clipboardManager;
	/**
	 * Battery level is a fraction from 0 to 1, truncated to two decimals, or -1 when a broadcast
	 * has no usable level. Battery state stays 0 until a recognized status arrives, then becomes 1
	 * (discharging or not charging), 2 (charging) or 3 (full).
	 */
	private static float	_batteryLevel = -1.0f;
	/**
	 * Last Surface rotation constant seen. 0 is both the start value and ROTATION_0, so
	 * getScreenOri queries the display again whenever it holds 0.
	 */
	private static int		_screenOri	= 0;
	private static int 		_batteryState = 0;
	/**
	 * Stays -1 until the first connectivity broadcast is handled, then 0 for no connection, 1 for
	 * mobile and 2 for wifi.
	 */
	private static int 		_networkStatus = -1;

	public static final int VIVO_NOTCH = 0x00000020;
	public static final int VIVO_FILLET = 0x00000008;

	/**
	 * Process names that checkEmulator compares with the running processes; it must be non-null
	 * before a scan, because the loop iterates over it directly.
	 */
	protected static List<String> blackList = null;

	/**
	 * Runs for each ACTION_BATTERY_CHANGED broadcast. Level and state are reported separately, and
	 * each only when its helper returns that the cached value changed.
	 */
	private static BroadcastReceiver _batteryChangeReceiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dealBatteryLevelIntent(intent)) {
				String level = String.valueOf(_batteryLevel);
				UnityMessageSender.sendToSdk("OnBatteryLevelChanged", level);
			}

			if (dealBatteryStateIntent(intent)) {
				String state = String.valueOf(_batteryState);
				UnityMessageSender.sendToSdk("OnBatteryStateChanged", state);
			}
		}
	};

	/**
	 * Every matched broadcast sends OnNetworkChanged, even when the value is unchanged or the
	 * action was not a connectivity change.
	 */
	private static BroadcastReceiver _networkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealNetworkIntent(intent);
			String status = String.valueOf(_networkStatus);
			UnityMessageSender.sendToSdk("OnNetworkChanged", status);
		}
	};

	/**
	 * Must run before any other method, on a thread with a Looper: the no-argument Handler
	 * constructor binds to the calling thread's Looper and throws without one, and dialogs and
	 * toasts are later shown on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public static void init(Context context)
	{
		mContext = context;
        clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// The only place where dialogs and toasts are shown, so code on any thread can post a
		// Message here instead of touching UI directly.
		mHandler =  new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch(msg.what){
					case MSG_TYPE_SHOW_DIALOG:
					{
						AlertDialog.Builder builder = (AlertDialog.Builder)msg.obj;
						// The poster creates and configures the builder, but show() runs here on
						// the handler's thread.
						builder.show();
					}
					break;
					case MSG_TYPE_MAKE_TOAST:
					{
						Bundle bundle = (Bundle)msg.obj;
						String text = bundle.getString("text");
						Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
					}
					break;
					default:
					break;
				}
			}
		};
		// Receivers are registered here, so battery and network messages can arrive as soon as
		// init returns.
		initNative();

		// The callback reads the display rotation rather than the raw sensor angle, and reports
		// only when the rotation differs from the cached one, so small tilts send nothing.
		OrientationEventListener orientationEventListener = new OrientationEventListener(mContext.getApplicationContext()) {
			@Override
			public void onOrientationChanged(int orientation) {

				// Casts mContext to Activity on every callback, so init needs an Activity here.
				int val = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();
				if (_screenOri != val) {
					_screenOri = val;
					UnityMessageSender.sendToSdk("OnScreenRotated", String.valueOf(transferOrientation(_screenOri)));
				}
			}
		};

		// Without an orientation sensor the listener stays off, and _screenOri changes only
		// through getScreenOri.
		if (orientationEventListener.canDetectOrientation()){
			orientationEventListener.enable();
		} else {
			orientationEventListener.disable();
		}
	}

	public static void initNative() {
		System.out.println("begin to UtilsHelper initNative");

		//register battery change receiver
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mContext.getApplicationContext().registerReceiver(_batteryChangeReceiver,batteryFilter);

		//register network change receiver
		IntentFilter networkFilter = new IntentFilter();
		// Ethernet, wifi and connectivity actions all wake the receiver, but dealNetworkIntent
		// recomputes the status only for CONNECTIVITY_ACTION.
		networkFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
		networkFilter.addAction("android.net.ethernet.STATE_CHANGE");
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		networkFilter.addAction("android.net.wifi.STATE_CHANGE");
		mContext.getApplicationContext().registerReceiver(_networkChangeReceiver, networkFilter);
	}
	

	/**
	 * Process-wide cache for getUid; once it is non-null it is returned with no further lookups.
	 */
	private static String mDeviceId = null;
	/**
	 * Resolves the ID in this order: the cached value; Build.SERIAL on API 9 and later, unless it
	 * is empty, "0", "000000000000000" or "unknown"; an ID stored in preferences; and finally a
	 * newly generated ID that is then stored. Accepted serials are lowercased. Any exception
	 * resets the cache to null and returns null, so the next call tries again.
	 */
	public static String getUid() {
		if (mDeviceId != null) {
			return mDeviceId;
		}

		try {
			TelephonyManager tm  = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

			boolean	isSearch  = mDeviceId == null || mDeviceId.length() == 0 || mDeviceId.equals("000000000000000") || mDeviceId.equals("0");
			if (!isSearch) {
				mDeviceId = mDeviceId.toLowerCase();
			}

			if (isSearch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mDeviceId = Build.SERIAL;           
				isSearch = mDeviceId == null || mDeviceId.length() == 0 || mDeviceId.equals("000000000000000") || mDeviceId.equals("0") || mDeviceId.equals("unknown");
				if(!isSearch) {
					mDeviceId = mDeviceId.toLowerCase();
				}
			}

			if (isSearch) {
				SharedPreferences prefs = mContext.getSharedPreferences(AUC_PREFERENCE, Context.MODE_PRIVATE);
				StringBuffer sbDeviceId = new StringBuffer();
				// Generated IDs begin with this marker and are lowercased as a whole, so the
				// result is "emulator" followed by 32 characters.
				sbDeviceId.append("EMULATOR");

				String emulatorDeviceID = prefs.getString(PREF_EMULATOR_DEVICE_ID, null);
				if(emulatorDeviceID != null && !emulatorDeviceID.equals("")){
					mDeviceId = emulatorDeviceID;
				}else{
					String rndString = "1234567890abcdefghijklmnopqrstuvw";
					final int amplitude = 30;
					final double rands = 100;
					for(int i = 0; i < 32; i++){
						// Math.random() * 100 truncates to 0..99, and % 30 narrows that to index
						// 0..29, so characters come only from the first 30 of rndString.
						sbDeviceId.append(rndString.charAt(((int)(Math.random() * rands)) % amplitude));
					}
					mDeviceId = sbDeviceId.toString().toLowerCase();
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putString(PREF_EMULATOR_DEVICE_ID, mDeviceId);
					// commit writes synchronously, so the ID is stored before getUid returns and
					// later calls find it through the branch above.
					prefsEditor.commit();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			mDeviceId = null;
		}

		return mDeviceId;
	}

	/**
	 * Returns the MAC address from the current wifi connection info, or null when there is no
	 * info. The caller supplies the context, because this is an instance method.
	 */
	public String getMACAddress(Context context) {
		//wifi mac地址
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if(info != null) {
			return info.getMacAddress();
		}
		
		return null;
	}
	
	/**
	 * Hex-encodes the MD5 digest of the string's UTF-8 bytes as 32 lowercase characters. Returns
	 * "" if hashing fails, for example on null input.
	 */
	public String getMd5String(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(str.getBytes("UTF-8"));
			byte[] md5 = md.digest();
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < md5.length; ++i){
		        // toHexString drops leading zeros, so byte 0x0A gives "a"; it is padded to "0a" to
		        // keep two digits per byte.
		        if(Integer.toHexString(0xFF & md5[i]).length() == 1) {
			       sb.append("0").append(Integer.toHexString(0xFF & md5[i]));
		        } else {
			       sb.append(Integer.toHexString(0xFF & md5[i]));
		        }
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Drops the event silently until init has created the handler. Otherwise obj must be the type
	 * that handleMessage expects for the given code.
	 */
	public static void sendHandlerEvent(int type, Object obj)
	{
		if(mHandler == null)
			return;
		Message message = mHandler.obtainMessage();
		message.what = type;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Returns "" when the package info cannot be read.
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getAppVersionCode() {
		String versionCode = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			// Converts the integer version code to a string; the result stays "" on failure.
			versionCode = "" + packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Resolves the manifest label resource. If that fails, for example when labelRes is 0 because
	 * the label is a literal string, the fixed fallback name is returned.
	 */
	public static String getAppName() {
		String name = "";
		try {
			ApplicationInfo applicationInfo = mContext.getApplicationInfo();
			int stringID = applicationInfo.labelRes;
			name = mContext.getResources().getString(stringID);
		} catch (Exception e) {
			e.printStackTrace();
			name = "上古奇迹";
		}
		return name;
	}
	
	public static String getBundleId() {
		return mContext.getPackageName();
	}
	
	/**
	 * Joins fields with '#', like the other device strings here.
	 */
	public static String getDeviceModel()
	{
		return android.os.Build.MANUFACTURER + "#" + android.os.Build.MODEL;
	}
	
	public static String  getBrand() {
		return Build.BRAND + "#" + Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取系统从1970年1月1日0时0分0秒至今的毫秒数
	 * 
	 * @return 当前时间的毫秒数
	 */
	public static String getTimeStamp() {
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}
	
	/**
	 * Needs mContext to be an Activity, because starting an activity from another context type
	 * requires FLAG_ACTIVITY_NEW_TASK. If no app handles the URI, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	public static void openURL(String web) {
		Uri uri = Uri.parse(web);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}
	
	/**
	 * The result only shows whether mkdirs threw an exception; the boolean mkdirs returns is not
	 * read.
	 */
	public static boolean createDirectory(String folder) {
		boolean succeed = true;
		File file = new File(folder);
		try {
		    file.mkdirs();
		} catch (Exception ex) {
			succeed = false;
			ex.printStackTrace();
		}
		return succeed;
	}
	
	/**
	 * Deletes depth-first, so each child is gone before its parent is deleted: for a/b/c.txt,
	 * c.txt goes first, then b, then a. A missing path returns true, and only the result of the
	 * top-level delete is returned.
	 */
	public static boolean removeDirectory(String folder)
	{
		boolean succeed = true;
		File file = new File(folder);
		if(file.exists()) {
			if(file.isDirectory()) {
				String[] list = file.list();
				// list() returns null on an I/O error; the method then returns true and does not
				// delete this folder.
				if(list == null) {
					return true;
				}
				for(int i = 0; i < list.length; i++) {
					removeDirectory(folder + "/" + list[i]);
				}
			}
			succeed = file.delete();
		}
		return succeed;
	}

	/**
	 * Posts to the handler thread, so it can be called from any thread once init has run. The
	 * duration is reduced to 0 or 1 before it is stored in the Bundle.
	 */
	public static void makeToast(String text, int duration) {
		int val = duration == 0 ? 0 : 1;
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putInt("duration", val);
		Message message = mHandler.obtainMessage();
		message.what = MSG_TYPE_MAKE_TOAST;
		message.obj = bundle;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Free bytes on primary external storage as a decimal string, or "0" when it is not mounted.
	 * Example: 1000 available blocks of 4096 bytes give "4096000". The long multiplication keeps
	 * large volumes from overflowing int.
	 */
	public static String getAvailableExternalSize() {
		long size = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize(); // 每个block 占字节数
			long availCount = sf.getAvailableBlocks(); // 可用block数量
			size = availCount * blockSize;
		}
		return String.valueOf(size);
	}

    /**
     * If the caller already passes true, the process scan is skipped. Otherwise, any running
     * process whose name equals a blackList entry sets the flag. When the flag is set, a
     * non-cancelable dialog titled with the app name and showing msg is posted to the handler.
     */
    public static void checkEmulator(boolean isEmulator, String msg) {
        if (!isEmulator) {
            ActivityManager activityManager = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

            for(RunningAppProcessInfo procInfo : procList)
            {
                // Stops the outer loop once the previous process matched an entry.
                if (isEmulator) {
                    break;
                }

                for (String black : UtilsHelper.blackList) {
                    if (procInfo.processName.equals(black)) {
                        isEmulator = true;
                        break;
                    }
                }
            }
        }

        if (isEmulator) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getAppName());
            builder.setMessage(msg);
            builder.setCancelable(false);

            Message message = mHandler.obtainMessage();
            message.what = MSG_TYPE_SHOW_DIALOG;
            message.obj = builder;
            mHandler.sendMessage(message);
        }
    }

    /**
     * When external storage is not mounted, posts a non-cancelable dialog with the localized
     * gy_no_storage text. Returns the mount check either way.
     */
    public static boolean checkSDCard() {
        boolean checkResult =  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!checkResult) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getAppName());
            builder.setMessage(LanguageUtil.getString("gy_no_storage"));
            builder.setCancelable(false);

            Message message = mHandler.obtainMessage();
            message.what = MSG_TYPE_SHOW_DIALOG;
            message.obj = builder;
            mHandler.sendMessage(message);
        }

        return checkResult;
    }

	/**
	 * Reads the whole file into memory in 1 KB chunks, then decodes it. Any exception gives null,
	 * and decodeByteArray also returns null for bytes that are not a decodable image.
	 */
	public static Bitmap file2Bitmap(String picPath) {
		try {
			InputStream inputStream = new FileInputStream(picPath);
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int ret = -1;
			while ((ret = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outputstream.write(buffer, 0, ret);
				outputstream.flush();
			}

			inputStream.close();
			byte[] data = outputstream.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Writes the system-wide brightness mode. Writing Settings.System needs the write-settings
     * permission; without it the SecurityException reaches the caller.
     */
    public static void setScreenMode(int automatic){
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, automatic);
    }

	/**
	 * Uses the system resources' display metrics, formatted as "width*height", for example
	 * "1080*1920".
	 */
	public static String getScreenResolution() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		String screenResolution = String.format("%d*%d", dm.widthPixels, dm.heightPixels);

		return screenResolution;
	}

	/**
	 * These getters return values cached by the receivers: -1 (level), 0 (state) and -1 (network)
	 * before the first matching broadcast.
	 */
	public static float getBatteryLevel() {
		return UtilsHelper._batteryLevel;
	}

	public static int getBatteryState() {
		return UtilsHelper._batteryState;
	}

	public static int getNetworkStatus() {
		return UtilsHelper._networkStatus;
	}

	/**
	 * Maps a Surface rotation to a ScreenOrientation ordinal: ROTATION_0 gives 1, ROTATION_90
	 * gives 3, ROTATION_180 gives 2 and ROTATION_270 gives 4. Any other value falls back to
	 * LANDSCAPE_LEFT (3), so UNKNOWN (0) is never returned.
	 */
	public static int transferOrientation(int orientation) {
		ScreenOrientation  ori = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
		switch (orientation) {
		case Surface.ROTATION_0:
			ori = ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT;
			break;

		case Surface.ROTATION_90:
			ori = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
			break;

		case Surface.ROTATION_180:
			ori = ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
			break;

		case Surface.ROTATION_270:
			ori = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT;
			break;
		}

		return ori.ordinal();
	}

	/**
	 * Reads the display rotation again while the cache is 0, so it works without the orientation
	 * listener; it needs mContext to be an Activity.
	 */
	public static int  getScreenOri() {
		if (_screenOri == 0) {
			_screenOri = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();
		}

		return transferOrientation(_screenOri);
	}

	/**
	 * Returns a NetworkEnum ordinal: 0 with no manager or no available active network, and 1 when
	 * wifi is connected or connecting. Otherwise the result follows the active network's subtype:
	 * 6 for LTE, 4 and 5 for the listed 2G and 3G subtypes, and 2 for anything else.
	 */
	public static int getNetworkType(Context ctx) {
		ConnectivityManager connection = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connection == null) {
			return NetworkEnum.NETWORK_NONE.ordinal();
		}

		NetworkInfo network = connection.getActiveNetworkInfo();

		if (network == null || !network.isAvailable()) {
			return NetworkEnum.NETWORK_NONE.ordinal();
		}

		// Wifi is checked before the subtype, so a connecting wifi wins even when the active
		// network is mobile.
		NetworkInfo wifiNetwork = connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null) {
			NetworkInfo.State state = wifiNetwork.getState();
			if (state != null
					&& (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
				return NetworkEnum.NETWORK_WIFI.ordinal();
			}
		}

		int connectionType;
		int networkType = network.getSubtype();
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				connectionType = NetworkEnum.NETWORK_4G.ordinal();
				break;

			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				connectionType = NetworkEnum.NETWORK_2G.ordinal();
				break;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				connectionType = NetworkEnum.NETWORK_3G.ordinal();
				break;

			default:
				connectionType = NetworkEnum.NETWORK_MOBILE.ordinal();
				break;
		}

		return connectionType;
	}

    /**
     * Maps the SIM operator code to a SIMOperator ordinal. A null or empty code gives 1 (no SIM),
     * each listed code gives its constant, and any other code leaves 0 (undefined).
     */
    public static int getSIMOperator() {
        Activity act = (Activity) mContext;
        String operatorCode = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        SIMOperator operator = SIMOperator.kSIMOperatorUndefined;

        if (operatorCode == null || operatorCode.equals("")) {
			operator = SIMOperator.kSIMOperatorNoSim;
        } else {
			if (operatorCode.equals("46001")) {
				//中国联通
				operator = SIMOperator.kSIMOperatorUnicom;
			} else if (operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.equals("46007")) {
				//移动
				operator = SIMOperator.kSIMOperatorCMCC;
			} else if (operatorCode.equals("46003")) {
				//电信
				operator = SIMOperator.kSIMOperatorChinaNet;
			}
        }

        return operator.ordinal();
    }

	/**
	 * SDK level and release joined by '#', for example "30#11".
	 */
	public static String getOSVersion() {
		return android.os.Build.VERSION.SDK_INT + "#" + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Joins running process names, each followed by '#', for example "a#b#". Returns "" when the
	 * system returns no list.
	 */
	public static String getProcessList() {
		ActivityManager activityManager = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		StringBuilder builder = new StringBuilder();

		if (procList != null) {
			for(RunningAppProcessInfo procInfo : procList) {
				builder.append(procInfo.processName);
				builder.append("#");
			}
		}

		return builder.toString();
	}


	/**
	 * Reads a string from the manifest meta-data. Returns "" on any failure, including a missing
	 * metaData bundle. Bundle.getString returns null when the key is absent or its value is not a
	 * string.
	 */
	public static String getMetaDataByKey(final String key) {
    	String val = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();

			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = applicationInfo.metaData;
			val = metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return val;
	}


    /**
     * Posts the write to the UI thread and returns true at once, so the result does not reflect
     * success; failures are only printed.
     */
    public static boolean setClipboardStr(final String text) {
		Activity act = (Activity) mContext;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ClipData mClipData = ClipData.newPlainText("newPlainTextLabel", text);
					clipboardManager.setPrimaryClip(mClipData);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}});

		return true;
    }

    /**
     * Returns the text of the first clip item, or "" when the clipboard is empty or that item has
     * no text. It reads on the calling thread.
     */
    public static String getClipboardStr() {
		String str = "";

		ClipData data = clipboardManager.getPrimaryClip();
		if (data != null && data.getItemCount() > 0) {
			ClipData.Item item = data.getItemAt(0);
			CharSequence text = item.getText();
			if (text != null) {
				str = text.toString();
			}
		}

		return str;
    }

	/**
	 * Truncates to two decimals without rounding: level 2 of scale 3 gives 66.66, cast to 66,
	 * which becomes 0.66. When an extra is missing or the scale is 0, the level is set to -1 and
	 * reported as changed every time.
	 */
	private static Boolean dealBatteryLevelIntent(Intent intent){
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		Boolean changed = false;
		if(level >=0 && scale >0){
			float newLevel = (int) ((float) level / scale * 100.0f) / 100.0f;

			if (_batteryLevel != newLevel) {
				_batteryLevel = newLevel;
				changed = true;
			}
		}else{
			_batteryLevel = -1.0f;
			changed = true;
		}

		return changed;

	}

	/**
	 * Maps a BatteryManager status to the cached codes and reports only real transitions. An
	 * unknown status leaves the state as it is and returns false.
	 */
	private static Boolean dealBatteryStateIntent(Intent intent){
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		boolean changed = false;
		switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING: {
				if (_batteryState != 2) {
					_batteryState = 2; // charging
					changed = true;
				}
			}
				break;

			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
				if (_batteryState != 1) {
					_batteryState = 1; // unpluged
					changed = true;
				}
			}
				break;

			case BatteryManager.BATTERY_STATUS_FULL: {
				if (_batteryState != 3) {
					_batteryState = 3;
					changed = true;
				}
			}
				break;

			default: {
			}
		}

		return changed;
	}

	/**
	 * Recomputes the status only on a connectivity change; any other action keeps the last
	 * known value.
	 */
	private static void dealNetworkIntent(Intent intent){
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Reset to 0 first, so no network and a connected network that is neither wifi nor
			// mobile both give 0.
			_networkStatus = 0;
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isConnected()){
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					_networkStatus = 2;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					_networkStatus = 1;
				}
			}
		}

		// Logs on every broadcast, including ones that changed nothing.
		LogUtil.LOGE("Network status changed to: %d", _networkStatus);
	}

    /**
     * Clamps values above 1 down to 1 and turns any negative value into -1. In
     * WindowManager.LayoutParams, -1 means no override, so the window follows the system
     * brightness. Example: 1.4 becomes 1.0 and -0.3 becomes -1.0. The window attributes are
     * changed on the UI thread.
     */
    public static void setScreenBrightness(float brightness) {
    	if (brightness < 0.0f) {
    		brightness = -1.0f;
    	}
    	else if (brightness > 1.0f) {
    		brightness = 1.0f;
    	}

		final Activity act = (Activity) mContext;
		final float clampedBrightness = brightness;
    	act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window window = act.getWindow();
				WindowManager.LayoutParams mWindow = window.getAttributes();
				mWindow.screenBrightness = clampedBrightness;
				window.setAttributes(mWindow);
			}});
    }

    /**
     * Returns the window's current override, where -1 means none. It reads on the calling thread
     * and needs an Activity context.
     */
    public static float getScreenBrightness() {
		float brightness = ((Activity)mContext).getWindow().getAttributes().screenBrightness;

		return brightness;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 100 px at density 3 is 33.33, plus 0.5 gives 33
     * dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

	// 判断是否为刘海屏 - 华为
	public static boolean hasNotchAtHuawei(Context context) {
		// Calls the vendor notch utility's static method through reflection. Returns false when
		// the class or method is absent or the call fails, and the return in finally discards any
		// throwable.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		}catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtHuawei Exception");
		} finally {
			return ret;
		}
	}

	// 获取刘海尺寸：width、height
	//int[0]值为刘海宽度 int[1]值为刘海高度
	public static int[] getNotchSizeAtHuawei(Context context) {
		// Uses the same reflection pattern. Returns {0, 0} when the utility is unavailable;
		// otherwise it returns the vendor method's array unchanged.
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "getNotchSizeAtHuawei Exception");
		} finally {
			return ret;
		}
	}



	// 判断是否为刘海屏 - vivo
	public static boolean hasNotchAtVivo(Context context) {
		// Queries the vendor feature class statically with the VIVO_NOTCH flag; returns false when
		// the class or method is missing.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class ftFeatureClass = cl.loadClass("android.util.FtFeature");
			Method get = ftFeatureClass.getMethod("isFeatureSupport", int.class);
			ret = (boolean) get.invoke(ftFeatureClass, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtVivo Exception");
		} finally {
			return ret;
		}
	}

	// 获取刘海尺寸：width、height
	//int[0]值为刘海宽度 int[1]值为刘海高度
	public static int[] getVivoNotchSize(Context context) {
		// Fixed 100 by 27 dp converted with dip2px rather than read from the device; at density 3
		// this gives {300, 81}.
		int[] ret = new int[]{dip2px(context, 100), dip2px(context, 27)};
		return ret;
	}

	// 判断是否为刘海屏 - oppo
	public static boolean hasNotchAtOPPO(Context context) {
		// Returns true only when the package manager reports the named system feature.
		boolean ret = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtOPPO");
			e.printStackTrace();
		} finally {
			return ret;
		}
	}

	// 获取刘海尺寸：width、height
    // int[0]值为刘海宽度 int[1]值为刘海高度
	public static int[] getOppoNotchSize(Context context) {
		// Fixed pixel size that does not depend on density or the device.
		int[] ret = new int[]{324, 80};
		return ret;

	}
	/**
	 * 判断是否刘海屏 - 小米
	 */
	public static boolean hasNotchAtXiaoMi(Context context) {
		// Reads an integer system property through reflection on SystemProperties.getInt with
		// default 0; true only when the value is exactly 1.
		boolean ret = false;
		try{
			ClassLoader cl = context.getClassLoader();
			Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
			Method get = systemPropertiesClass.getMethod("getInt", String.class, int.class);
			ret = (int)get.invoke(systemPropertiesClass,"ro.miui.notch", 0) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return ret;
		}
	}

	/**
	 * 获取刘海尺寸：width、height
	 * int[0]值为刘海宽度 int[1]值为刘海高度
	 */
	public static int[] getXiaomiNotchSize(Context context) {
		// Looks up platform dimen resources by name. getIdentifier returns 0 when a name is
		// absent, which leaves that dimension at 0; the result is ordered width, then height.
		int[] ret = new int[]{0, 0};
		int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
		int resourceId2 = context.getResources().getIdentifier("notch_width", "dimen", "android");
		int notch_h = 0;
		int notch_w = 0;
		if (resourceId > 0) {
			notch_h = context.getResources().getDimensionPixelSize(resourceId);
		}

		if (resourceId2 > 0) {
			notch_w = context.getResources().getDimensionPixelSize(resourceId2);
		}

		ret[0] = notch_w;
		ret[1] = notch_h;
		return ret;
	}
	/**
	 * 判断是否刘海屏 - 联想
	 */
	public static boolean hasNotchAtLenovo(Context context) {
		// Reads a platform bool resource by name; returns false when it is not defined or cannot
		// be read.
		boolean ret = false;
		int resId = 0;
		try {
			Resources res = context.getResources();
			if(res != null) {
				resId = res.getIdentifier("config_screen_has_notch", "bool", "android");
				if (resId > 0) {
					ret =  res.getBoolean(resId);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			return ret;
		}
	}
	/**
	 * 获取刘海尺寸：width、height
	 * int[0]值为刘海宽度 int[1]值为刘海高度
	 */
	public static int[] getLenovoNotchSize(Context context) {
		// getInteger with id 0 throws Resources.NotFoundException, which is caught here. If the
		// width resolves but the height does not, the result is {width, 0}.
		int[] ret = new int[]{0, 0};
		int resourceId= 0;
		int resourceId2 = 0;
		try {
			Resources res = context.getResources();
			resourceId= res.getIdentifier("notch_w", "integer", "android");
			resourceId2 = res.getIdentifier("notch_h", "integer", "android");
			ret[0] = res.getInteger(resourceId);
			ret[1] = res.getInteger(resourceId2);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return ret;
		}
	}
	/**
	 * android 6.0 以下通过 wifiInfo 获取 mac 地址
	 * @param context 上下文
	 * @return mac 地址
	 */
	@SuppressLint("SdCardPath")
	static String getMacDefault(Context context) {
		// Returns the fallback string when the context or wifi service is missing, and null when
		// connection info cannot be read. Otherwise it returns the reported address in uppercase
		// using the English locale.
		String mac = "02:00:00:00:00:00";
		if (context == null) {
			return mac;
		}

		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return mac;
		}
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifi.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(wifiInfo == null){
			return null;
		}
		mac = wifiInfo.getMacAddress();
		if (!TextUtils.isEmpty(mac)) {
			mac = mac.toUpperCase(Locale.ENGLISH);
		}
		return mac;
	}

	/**
	 * android 6.0 - android 7.0 读取 /sys/class/net/wlan0/address 获取 mac 地址
	 * @return mac 地址
	 */
	static String getMacFromFile() {
		// Returns the first line of the interface address file, or the fallback string on
		// IOException. An empty file makes readLine return null, and that null is returned.
		String macAddress = "02:00:00:00:00:00";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
			macAddress = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return macAddress;
	}
	/**
	 * android 7.0 之后
	 * 遍历循环所有的网络接口，找到接口是 wlan0
	 * @return mac 地址
	 */
	static String getMacFromHardware() {
		// Finds the interface named wlan0, ignoring case, and joins its address bytes as uppercase
		// hex pairs separated by colons. Returns "" when the interface has no hardware address,
		// and the fallback string when there is no wlan0 or enumeration fails.
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}
				StringBuilder macBuilder = new StringBuilder();
				for (byte b : macBytes) {
					// Formatter treats a negative byte as unsigned for %X, so (byte)0xAB gives
					// "AB:". Six bytes give 18 characters, trimmed below to 17.
					macBuilder.append(String.format("%02X:", b));
				}
				if (macBuilder.length() > 0) {
					macBuilder.deleteCharAt(macBuilder.length() - 1);
				}
				return macBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}
	/**
	 * Chooses a method by SDK level: wifi connection info below M, the interface address file from
	 * M up to N, and interface enumeration from N on.
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//android 6.0 以前
			mac = getMacDefault(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			//android 6.0 - 7.0
			mac = getMacFromFile();
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//android 7.0 以上
			mac = getMacFromHardware();
		} else {
			mac = "02:00:00:00:00:00";
		}
		return mac;
	}

	/**
	 * The ordinals are the ints sent as OnScreenRotated and returned by getScreenOri, so
	 * reordering the constants changes those values.
	 */
	public enum ScreenOrientation{
		DEVICE_ORIENTATION_UNKNOWN, // default is landscape left
		DEVICE_ORIENTATION_PORTRAIT,
		DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN,
		DEVICE_ORIENTATION_LANDSCAPE_LEFT,
		DEVICE_ORIENTATION_LANDSCAPE_RIGHT,
	}

	public enum NetworkType {
		kNetworkTypeUnavailable,
		kNetworkTypeWIFI,
		kNetworkTypeWWAN,
	}

	/**
	 * getNetworkType returns these ordinals but never NETWORK_1G or NETWORK_5G. The constant order
	 * fixes the numbers callers receive.
	 */
	public enum NetworkEnum {
		NETWORK_NONE,
		NETWORK_WIFI,
		NETWORK_MOBILE,
		NETWORK_1G,
		NETWORK_2G,
		NETWORK_3G,
		NETWORK_4G,
		NETWORK_5G,
	}

	/**
	 * getSIMOperator returns these ordinals, 0 through 4, so the order of the constants is part of
	 * its result.
	 */
	public enum SIMOperator {
		kSIMOperatorUndefined,
		kSIMOperatorNoSim,
		kSIMOperatorCMCC,
		kSIMOperatorChinaNet,
		kSIMOperatorUnicom,
	}
}
