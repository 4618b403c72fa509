/*
 * Declares the contract a platform layer fulfils for the game, with no implementation or shared
 * state. It covers launch and restart failure callbacks, login, logout and purchase, and device,
 * battery, network and screen queries. It also covers clipboard, URL, camera, album and screen
 * capture, sensors, recording and notifications. Every member is abstract, so call order and
 * failure handling are decided by each implementing class.
 */
package com.pelvero.jz3d.sdk.api;

public interface ISdkApi
{
	/**
	 * Nothing here forces callers to check this before other calls; any such precondition lives in
	 * implementations.
	 */
	public boolean isInited();
	/*
	 * 游戏启动后回调该函数
	 */
	void onGameLaunched();    
	
	/*
	 * 游戏进程在onCreate 中出错需要回调该函数
	 */
	void onLaunchFail();     
	
	/*
	 * 游戏进程在onCreate之后, 使用onLoadingChange接口出错需要回调该函数
	 */	
	void onLaunchError();

	/*
	 * 游戏进程onCreate之后，重启游戏时（如屏幕旋转，切换画质）出错需要回调该函数
	 */
	void onRestartError();
	
	void login();
	
	void logout();

	/**
	 * The request is one string, so the JSON layout is agreed between caller and implementation
	 * rather than typed here.
	 */
	void purchase(String json);
	
	String getChannel();  //该SDK名称
	
	String getDefaultLanguage();
	
	void showSplash();
	
	int getSIMOperator();
	
	String getDeviceId();
	
	String getPackageName();
	
	String getVersionName(); 
		
	String getVersionCode(); 	

	/*
	 *  退出游戏
	 */
	void quitGame(boolean withHUD);
	
	/*
	 * 重启游戏
	 */
	void restartGame();
	
	/**
	 * 重新启动当前应用进程
	 */
	public void relaunchGame();
	

	/*
	 * APP  无关SDK 
	 */
	
	void copyToClipboard(String str);
	
	/**
	 * 读取粘贴板的内容
	 * @return String
	 */
	public String getClipboardString();
	  
	void openURL(String url);	
	
	/**
	 * Camera and album below take the same trio of target path and maximum width and height.
	 */
	void captureScreen(String path, int maxWidth, int maxHeight);
	
	void openCamera(String tempFilePath, int maxWidth, int maxHeight);
	
	void openAlbum(String tempFilePath, int maxWidth, int maxHeight);

	/**
	 * any custom extra API
	 */
	void extraAPI(int type, String msg);
	
	/**
	 * 返回设备唯一标识
	 */
	String getDeviceUID();
	
	
	String getDeviceIMEI();
	
	String getMacAddress();
	  
	float getBatteryLevel();
 
	int getBatteryState();
	
	int getNetworkType();
	
	public int getNetworkStatus();

	/**
	 * 获取剩余存储空间
	 */
	public long getFreeDiskSpace(String path);
	/**
	 * 获取构建时间
	 */
	public String getBuildTime();
	/**
	 * 发起清理手机内存操作
	 */
	public void goToCleanDisk();
	
	/**
	 * Both sensor methods pick the sensor only by an int type whose values implementations define.
	 */
	void openSensor(int type);
	
	void closeSensor(int type);
	//开启录屏
	public void startRecord(String fileId, boolean needTrans);
	// 结束录屏
	public void stopRecord();

	/**
	 * This replay pair is separate from startRecord and stopRecord, which start and end screen
	 * recording.
	 */
	public void stopPlayRecord();
	/**
	 * 最后播放记录游戏
	 */
	public void startPlayRecord(String recordName);
	/**
	 * 发送通知
	 */
	 public void sendNormalNotice(String title,String message, long alarmTime, int id);
	/**
	 * 发送新闻通知
	 */
	 public void sendActNotice(String timeText,String title, String content, int fireId);
	/**
	 * 存储勿扰时间
	 */
	 public void saveNotDisturbTime(String startTime, String endTime);
	 /**
	 * 清理通知
	 */
	 public void clearNotice(int id);
	/**
	 * 记录台结日志
	 */
	 public void  logToNative(String msg, int level);            
	 //设置屏幕亮度
	 public void setScreenBrightness(float val);
	 //获取屏幕亮度
	 public float getScreenBrightness();         
	 //获取屏幕当前方向
	 public int getScreenOri();     			 
	 //获取游戏父目录
	 public String getObbPath(String obbName);

	 /**
	  * Like extraAPI, this keys behaviour on an open-ended int type and returns a string.
	  */
	 String getExtraKey(int type);

	String getOSVersion();    
}
