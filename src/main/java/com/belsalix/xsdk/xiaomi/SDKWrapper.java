/*
 * Adapts the Xiaomi game center SDK to the InterfaceUser plugin contract through one shared
 * instance. initSDK reads the app ID and key from sdkParams. It may only start the Xiaomi platform
 * init and return false; otherwise it records user consent and hooks activity lifecycle events
 * through PluginWrapper. userLogin then runs the Xiaomi login on the main thread using the
 * Activity saved by initSDK, stores the uid and session on success, and reports the result code to
 * the caller's listener. The getters expose that stored login state and fixed plugin metadata.
 */
package com.belsalix.xsdk.xiaomi;

import android.app.Activity;
import android.content.Intent;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * 小米SDK的包装类
 */
public class SDKWrapper implements InterfaceUser {
	private static final String PLUGIN_VERSION	 = "1.3.1";
	// 小米用户中心SDK版本
	private static final String SDK_VERSION		 = "3.1.2";
	private static final String PLUGIN_NAME		 = "xiaomi";
	// 调试信息Tag
	private static final String LOG_TAG          = "Xiaomi.SDKWrapper"; 
	// 本类实体
	private static SDKWrapper mInstance          = null; 
	// 当前应用Activity
	private Activity		  mActivity 		 = null;
	// 当前用户ID
	private String            mUid               = null;
	// 当前用户Session
	private String            mSession           = null;
    // 当前应用是否已初始化
    private boolean 		  mInited  	      	 = false; 
    // 当前用户是否已登录
    private boolean 		  mLoggedIn			 = false; 	
	// 小米开发者AppID
    private String            mXiaomiAppID		 = null;
	// 小米开发者AppKey
    private String            mXiaomiAppKey		 = null;
	
    /**
     * Lazily creates the single instance on the first call, and every later call returns the same
     * object, so login state and credentials persist across callers.
     */
    public static SDKWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new SDKWrapper();
		}
		return mInstance;
	}

	/**
     * 初始化SDK,启动时执行
     * @param activity      应用Activity
     * @param sdkParams     小米SDK参数
     * @param userParams    通用SDK参数
     * @param callback      登录事件回调接口
     */
	public boolean initSDK(final Activity activity, 
			Hashtable<String, String> sdkParams, 
			Object userParams, 
			final ILoginCallback callback) {
    	logD("start init SDK ");
		// 防重复初始化
		if (mInited) {
			return true;
		}
		// 设置Activity指针
		mActivity = activity;
		mInited=false;
        mXiaomiAppID = sdkParams.get("XiaomiAppID");
        mXiaomiAppKey = sdkParams.get("XiaomiAppKey");
        // When MiApplication.getInitResult() reports false, the platform init is only started here
        // with the given ID and key, and the method returns false with mInited still false, so the
        // caller has to invoke initSDK again to complete setup.
        if(!MiApplication.getInitResult()){
        	MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(mXiaomiAppID);
            appInfo.setAppKey(mXiaomiAppKey);
            MiCommplatform.Init(mActivity, appInfo, new OnInitProcessListener() {				
				@Override
				public void onMiSplashEnd() {
				}
				
				@Override
				public void finishInitProcess(List<String> plugins, int resultCode) {
					
				}
			});
            return false;
        }
		// Both keys must be present in sdkParams; if either is missing, no listener is registered,
		// an error is logged and the method returns false.
		if(mXiaomiAppID != null && mXiaomiAppKey != null) {
	    	MiAppInfo appInfo = new MiAppInfo();
	        appInfo.setAppId(mXiaomiAppID);
	        appInfo.setAppKey(mXiaomiAppKey);
	        MiCommplatform.getInstance().onUserAgreed(mActivity);
	        
	        // 设置插件的Listener，监听Activity的生命周期
	        setPluginListener();
	        
	    	mInited=true;
	    	logD("init SDK finish");
		} else {
			logD("getDeveloperInfo error!");
		}

		return mInited;
    }
	
	/**
	 * 设置插件监听器，将Activity的生命周期分发到SDK
	 */
	private void setPluginListener() {
		logD("setPluginListener");
		// Only onDestroy forwards to the Xiaomi platform; the resume and pause hooks just log and
		// the other hooks do nothing.
		PluginWrapper.addListener(new PluginListener() {
			@Override
			public void onResume() {
				logD("onResume");
			}

			@Override
			public void onNewIntent(Intent intent) {
			}

			@Override
			public void onDestroy() {
				MiCommplatform.getInstance().onMainActivityDestory();
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
			}

			@Override
			public void onPause() {
				logD("onPause");
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onStop() {
			}

		});
	}
	
	/**
	 * 获取当前SDK是否初始化
	 * @return true：已经初始化；false：未初始化
	 */
	public boolean isInited() {
		return mInited;
	}
	
	/**
	 * 用户登录，在主线程调用小米的登录方法
	 */
    public void userLogin(final Activity activity, final ILoginCallback listener) {
        // The Xiaomi login is dispatched onto the main thread and uses mActivity from initSDK, not
        // the activity argument, so initSDK must have run first.
        PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				logD("login invoked!");
				MiCommplatform.getInstance().miLogin(mActivity, 
						new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
						String message = null;
						// Code 0 stores uid and session and reports success. -102 clears the login
						// flag and starts a fresh login with the same listener without notifying
						// it. Every other code clears the flag and reports failure, with "Login
						// Error" for -18006 and "Login Failed" for the rest.
						switch (code) {
						// 登录成功
						case 0:
							message = "Login Success";
							mUid = accountInfo.getUid();
							mSession = accountInfo.getSessionId();
							mLoggedIn = true;
							listener.onSuccessed(code, message);
							break;
						// 重新发起登录
						case -102:
							mLoggedIn = false;
							userLogin(mActivity,listener);
							break;
						case -18006:
							mLoggedIn = false;
							message = "Login Error";
							listener.onFailed(code, message);
							break;
						default:
							mLoggedIn = false;
							message = "Login Failed";
							listener.onFailed(code, message);
							break;
						}
						// On failure this logs the uid and session left from an earlier successful
						// login, or null if none succeeded.
						logD("mi Account: " + mUid + "mSession:" + mSession);
					}
				});
			}
        });
    }
    
	/**
	 * 设定当前用户的登录状态
	 */
    public void setLoggedIn(boolean isLogined) {
    	// Overrides the flag that userLogin maintains without touching the stored uid or session.
    	this.mLoggedIn=isLogined;
    }
    
    /**
	 * 获取当前用户的登录状态
	 */
    public boolean isLoggedIn() {
    	return this.mLoggedIn;
    }
	
	/**
	 * 获取用户ID
	 * @return 当前用户id
	 */
	public String getUserId(){
		return this.mUid;
	}
	
	/**
	 * 获取验证信息
	 * @return 当前用户Session字符串
	 */
	public String getAccessToken(){
		return this.mSession;
	}
	
	public String getAppID() {
		return this.mXiaomiAppID;
	}
	
	// 打印Error级别log
	protected void logE(String msg, Exception e) {
		if (null == e){
			PluginHelper.logE(LOG_TAG, msg);
		}else{
			PluginHelper.logE(LOG_TAG, msg, e);
		}
	}
	
	// 打印Debug级别log
	protected void logD(String msg) {
		// Any exception thrown while logging is caught and routed to logE, so a debug log never
		// propagates an error to its caller.
		try {
			PluginHelper.logD(LOG_TAG, msg);
		} catch (Exception e) {
			logE("logD error", e);
		}
	}
	
	// 打印Info级别log
	protected void logI(String msg) {
		try {
			PluginHelper.logI(LOG_TAG, msg);
		} catch (Exception e) {
			logE("logD error", e);
		}
	}
	
	public String getAppKey()
	{
		
		return "xiaomi";
	}
	
	/**
	 * 获取插件名称
	 * @return 插件名称字符串
	 */
	public String getPluginName()
	{
		return PLUGIN_NAME;
	}
	
	/**
	 * 获取SDK版本号
	 * @return SDK版本号
	 */
	public String getSDKVersion(){
		return SDK_VERSION;
	}
	
	/**
	 * 获取插件版本号
	 * @return 插件版本号
	 */
	public String getPluginVersion(){
		return PLUGIN_VERSION;
	}
}
