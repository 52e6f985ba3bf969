/*
 * Base of the per-channel SDK singleton: games call init, doLogin, doPay and doLogout, and
 * subclasses supply the channel work through the abstract hooks from SDKImpl plus getConfigReader,
 * getChannelId, getChannelName and getVersion. Every public entry hops to the UI thread of the
 * last Activity passed to getInstance and rejects a null callback. It then passes a 1000 ms
 * per-action throttle and the init and login checks before calling the hook. Subclasses report
 * outcomes through initSucceed, loginSucceed, payOrdered and the like, which post back to the UI
 * thread, update the init and login flags and invoke the callback stored by the matching entry
 * call. The needed order is getInstance, init, the subclass reporting initSucceed, then a reported
 * login before pay or logout.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tortatix.sdk.core.Proguard;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.PayTask;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.ui.floatview.FloatViewManager;
import com.tortatix.sdk.core.util.LogUtil;
import com.tortatix.sdk.core.util.SdkInstanceLoader;
import com.tortatix.sdk.core.util.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SDKBase extends SDKImpl implements Proguard {

	private enum IntervalType {
		init,
		login,
		pay,
		logout
	}

	private static final String	DEFAULT_CONFIG_FILE_NAME	= "OneSDK.config";
	private static final String	FLASH_PIC_PORTRAIT			= "common_flash_portrait.png";
	private static final String	FLASH_PIC_LANDSCAPE			= "common_flash_landscape.png";

	/**
	 * Replaced on every getInstance call; UI-thread posting, toasts, dialogs and float views all
	 * use whichever Activity was passed last.
	 */
	private static Activity		mActivity;
	private static final long	INTERVAL					= 1000;
	private static final String	TAG							= SDKBase.class.getName();
	private volatile static SDKBase	INSTANCE;

	private String				mChannelName;
	private int					mChannelId;
	private int					mAppId;
	private String				mAppKey;
	/**
	 * Last attempt time per action for checkInterval; a missing entry counts as time 0.
	 */
	private HashMap<IntervalType, Long>	lastTimeHashMap			= new HashMap<IntervalType, Long>();

	private ConfigReader		mConfigReader;
	private String				mConfigFilePath;

	private SDKInterface.InitCallBack		mInitCallBack;
	private SDKInterface.LoginCallBack		mLoginCallBack;
	private SDKInterface.LogoutCallBack		mLogoutCallBack;
	private SDKInterface.PayCallBack			mPayCallBack;

	/**
	 * Set true only by initSucceed or setHasInit; checkInit throws while it is false.
	 */
	private volatile boolean	mHasInit					= false;
	/**
	 * Set by loginSucceed and cleared by logoutSucceed; pay and logout are refused with a toast
	 * while it is false.
	 */
	private volatile boolean	mHasLogin					= false;

	protected SDKBase() {
	}

	/**
	 * Never returns false: it either throws or returns true, so in the && chains of the entry
	 * methods it acts as a hard precondition.
	 */
	private boolean checkInit() {
		if (!mHasInit) {
			throw new RuntimeException("未初始化");
		}
		return mHasInit;
	}

	/**
	 * 两次初始化，登录，购买，切换账户间隔大于1000毫秒
	 */
	private boolean checkInterval(IntervalType intervalType) {
		// The timestamp is stored whether or not the call passes, so a burst keeps being rejected.
		// If a call is accepted at 5000, one at 5600 (600 ms later) is rejected and stored, and
		// one at 6500 (900 ms after 5600) is rejected too, though 1500 ms passed since the
		// accepted call. The first call for an action compares against 0 and passes.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - (lastTimeHashMap.get(intervalType) == null ? 0 : lastTimeHashMap.get(intervalType))) > INTERVAL) {
			lastTimeHashMap.put(intervalType, currentTime);
			return true;
		} else {
			lastTimeHashMap.put(intervalType, currentTime);
			LogUtil.e(TAG, "less than 1000 milliseconds between two requests," + intervalType);
			return false;
		}

	}

	private boolean checkLogin() {
		if (!mHasLogin) {
			Toast.makeToast(getActivity(), "未登录");
		}
		return mHasLogin;
	}

	/**
	 * Payment runs in two stages: SDKCoreFacade first places a common order, and only when that
	 * succeeds is the channel's doPayImpl called with the same orderParams. A failure reports
	 * payFailed and shows a toast, and doPayImpl is not reached.
	 */
	private void commonOrder(final OrderParams orderParams, final SDKInterface.PayCallBack payCallBack) {
		SDKCoreFacade.getInstance().doPay(getActivity(), orderParams, new PayTask.PayCallBack() {

			@Override
			public void failed(String msg) {
				LogUtil.d(TAG, "SDKCoreFacade.getInstance().doPay failed: msg: " + msg);
				payFailed(msg);

				Toast.makeToast(getActivity(), "common order failed," + "msg: " + msg);
			}

			@Override
			public void succeed(String commonOrderId, String msg) {
				LogUtil.d(TAG, "SDKCoreFacade.getInstance().doPay succeed: " + "commonOrderId: " + commonOrderId + " msg: " + msg);
				doPayImpl(orderParams);
			}
		});
	}

	/**
	 * When the subclass supplies float view items, FloatViewManager owns the view and is destroyed
	 * here; otherwise the subclass hook handles it. dismissFloatView and showFloatView choose the
	 * same way.
	 */
	private void destroyFloatView(Context context) {
		if (getFloatViewItemImpl() != null) {
			FloatViewManager.getInstance().destroy(context);
		} else {
			destroyFloatViewImpl();
		}
	}

	private void dismissFloatView(Context context) {
		if (getFloatViewItemImpl() != null) {
			FloatViewManager.getInstance().dismiss(context);
		} else {
			dismissFloatViewImpl();
		}
	}

	/**
	 * 进入游戏时，启动动画
	 */
	private void flash() {

		try {
			Configuration configuration = getActivity().getResources().getConfiguration();
			// Portrait is the default, so an orientation that is neither portrait nor landscape
			// shows the portrait asset.
			String pictureName = FLASH_PIC_PORTRAIT;
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				pictureName = FLASH_PIC_PORTRAIT;
			} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pictureName = FLASH_PIC_LANDSCAPE;
			}
			// A missing asset throws IOException, which is only logged, so init goes on without
			// the splash.
			InputStream inputStream = getActivity().getAssets().open(pictureName);
			Drawable drawable = new BitmapDrawable(getActivity().getResources(),
					BitmapFactory.decodeStream(inputStream));
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setBackgroundDrawable(drawable);
			dialog.setContentView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.show();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					dialog.dismiss();
				}
			};

			// The splash cannot be cancelled by the user and is dismissed 3000 ms after it is
			// shown, from a Timer thread.
			new Timer().schedule(task, 3000);
		} catch (IOException e) {
			LogUtil.w(TAG, "flash failed");
		}
	}

	/**
	 * @return the mActivity
	 */
	public static Activity getActivity() {
		return mActivity;
	}

	public static SDKBase getInstance(Activity activity) {
		// The Activity is stored before the null check, so later calls with a new Activity
		// retarget the shared instance without creating a new one.
		mActivity = activity;
		if (INSTANCE == null) {
			synchronized (SDKBase.class) {
				// Double-checked locking; INSTANCE is volatile so other threads see the fully
				// built instance.
				if (INSTANCE == null) {
					INSTANCE = getInstanceImpl();
				}
			}
		}
		return INSTANCE;
	}

	private static SDKBase getInstanceImpl() {
		// Uses the Activity just stored by getInstance; since SDKBase is abstract, the object the
		// loader returns is a concrete subclass.
		SdkInstanceLoader.getInstance().init(getActivity());

		return SdkInstanceLoader.getInstance().load(SDKBase.class);
	}

	private void showFloatView(Context context, int place) {
		FloatViewItem[] floatViewItemArr = getFloatViewItemImpl();

		if (floatViewItemArr != null) {
			FloatViewManager.getInstance().show(context, place, floatViewItemArr);
		} else {
			showFloatViewImpl();
		}
	}

	protected void destroyFloatViewImpl() {

	}

	protected void dismissFloatViewImpl() {

	}

	/**
	 * 登录
	 * 
	 * @param loginCallBack
	 *            登录回调
	 */
	public void doLogin(final SDKInterface.LoginCallBack loginCallBack) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null check runs inside the posted Runnable, so the exception is thrown on
				// the UI thread, not to the caller of doLogin.
				if (loginCallBack == null) {
					throw new RuntimeException("loginCallBack is null");
				}
				mLoginCallBack = loginCallBack;
				// checkInterval runs before checkInit, so even a call made before init is recorded
				// as a login attempt and throttles the next one.
				if (checkInterval(IntervalType.login) && checkInit()) {
					doLoginImpl();
				}
			}
		});
	}

	/**
	 * 切换账户/注销
	 * 
	 * @param logoutCallBack
	 *            注销回调
	 */
	public void doLogout(final SDKInterface.LogoutCallBack logoutCallBack) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (logoutCallBack == null) {
					throw new RuntimeException("logoutCallBack is null");
				}
				mLogoutCallBack = logoutCallBack;
				// Logout needs init and a reported login; when not logged in, checkLogin shows a
				// toast and doLogoutImpl is skipped.
				if (checkInterval(IntervalType.logout) && checkInit() && checkLogin()) {
					doLogoutImpl();
				}
			}
		});

	}

	/**
	 * 支付
	 * 
	 * @param payCallBack
	 *            支付回调
	 */
	public void doPay(final OrderParams orderParams, final SDKInterface.PayCallBack payCallBack) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (payCallBack == null) {
					throw new RuntimeException("payCallBack is null");
				}
				mPayCallBack = payCallBack;
				// Same gate as logout; the callback is stored first so payFailed, payOrdered and
				// the other pay results reach it.
				if (checkInterval(IntervalType.pay) && checkInit() && checkLogin()) {
					commonOrder(orderParams, payCallBack);
				}
			}
		});
	}

	public int getAppId() {
		return mAppId;
	}

	public abstract int getChannelId();

	public abstract String getChannelName();

	public String getCommonOrderId() {

		return SDKCoreFacade.getInstance().getCommonOrderInfo().getOrderId();
	}

	protected abstract ConfigReader getConfigReader();

	protected int getFloatViewPlace() {

		return 1;
	}

	protected HashMap<String, Param> getInitConfig() {
		return mConfigReader.getInitConfig();
	}

	protected HashMap<String, Param> getLoginConfig() {
		return mConfigReader.getLoginConfig();
	}

	public String getPassword() {

		return SDKCoreFacade.getInstance().getAccount().getPassword();
	}

	protected HashMap<String, Param> getPayConfig() {

		return mConfigReader.getPayConfig();
	}

	public String getToken() {

		return SDKCoreFacade.getInstance().getAccount().getToken();
	}

	public String getUserId() {

		return SDKCoreFacade.getInstance().getAccount().getUserId();
	}

	protected abstract String getVersion();

	/**
	 * 初始化
	 * 
	 * @param initCallBack
	 *            初始化回调
	 */
	public void init(int appId, String appKey, final SDKInterface.InitCallBack initCallBack) {
		init(appId, appKey, DEFAULT_CONFIG_FILE_NAME, initCallBack);
	}

	/**
	 * 初始化
	 * 
	 * @param initCallBack
	 *            初始化回调
	 * @param configFileName
	 *            配置文件名称
	 */
	public void init(int appId, String appKey, final String configFileName, final SDKInterface.InitCallBack initCallBack) {
		mInitCallBack = initCallBack;
		mAppId = appId;
		mAppKey = appKey;
		// Channel id and name come from the subclass and are fixed here, on the calling thread,
		// before the UI-thread part runs.
		mChannelId = getChannelId();
		mChannelName = getChannelName();
		LogUtil.d(TAG, "channelId : " + mChannelId + "\n" + "channelName : " + mChannelName);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (initCallBack == null) {
					throw new RuntimeException("initCallBack is null");
				}
				// A second init within 1000 ms is dropped without a message to the caller, and the
				// callback is never invoked.
				if (checkInterval(IntervalType.init)) {
					SDKCoreFacade.getInstance().init(mActivity, mAppId, mAppKey, mChannelId);
					try {
						// An IllegalStateException from reading the config reports initFailed and
						// skips the splash and initImpl; any other exception propagates on the UI
						// thread.
						readConfig(appId, appKey, getVersion(), configFileName, getConfigReader());
					} catch (IllegalStateException e) {
						initFailed(e.getMessage());
						return;
					}
					flash();

					// initImpl does not mark the SDK initialised; the subclass must call
					// initSucceed, which sets mHasInit before the callback.
					initImpl();
				}
			}
		});
	}

	/**
	 * 
	 * init失败时调用，需要先切换到UI线程
	 */
	protected void initFailed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Relies on mInitCallBack stored by init; calling this before init fails with a
				// NullPointerException.
				mInitCallBack.initFailed(msg);
			}
		});

	}

	/**
	 * init成功时调用，需要先切换到UI线程
	 */
	protected void initSucceed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mHasInit = true;
				mInitCallBack.initSucceed(msg);
			}
		});

	}

	/**
	 * @return the mHasInit
	 */
	protected boolean isHasInit() {
		return mHasInit;
	}

	/**
	 * @return the mHasLogin
	 */
	protected boolean isHasLogin() {
		return mHasLogin;
	}

	protected void loginCancelled() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLoginCallBack.cancelled();
			}
		});
	}

	protected void loginFailed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLoginCallBack.failed(msg);
			}
		});

	}

	/**
	 * 
	 * login成功时调用，需要先切换到UI线程
	 */
	protected void loginSucceed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The flag is set before the callback, so code running in succeed can already pay
				// or log out; the float view is then shown at getFloatViewPlace.
				mHasLogin = true;
				mLoginCallBack.succeed(getUserId(), getToken(), getPassword(), msg);
				showFloatView(getActivity(), getFloatViewPlace());
			}
		});
	}

	/**
	 * logout失败时调用，需要先切换到UI线程
	 */
	protected void logoutFailed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLogoutCallBack.failed(msg);
			}
		});
	}

	/**
	 * logout成功时调用，需要先切换到UI线程
	 */
	protected void logoutSucceed() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Login state is cleared before notifying, and the float view is only dismissed,
				// not destroyed; onDestroy destroys it.
				mHasLogin = false;
				mLogoutCallBack.succeed();
				dismissFloatView(getActivity());
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
		// Each lifecycle default here only invokes the completion callback, which therefore must
		// not be null.
		completeCallBack.onComplete();
	};

	public void onCreate(SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();
	}

	public void onDestroy(SDKInterface.CompleteCallBack completeCallBack) {

		// The only default lifecycle method with its own work: it removes the float view before
		// reporting completion.
		destroyFloatView(getActivity());

		completeCallBack.onComplete();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();

		return false;
	}

	public void onPause(SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();
	}

	public void onRestart(SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();
	}

	public void onResume(SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();
	}

	public void onStart(SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();
	}

	public void onStop(SDKInterface.CompleteCallBack completeCallBack) {
		completeCallBack.onComplete();
	}

	/**
	 * pay取消时调用，需要先切换到UI线程
	 */
	protected void payCancelled(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Cancelled and failed results pass an empty order id, while ordered and succeeded
				// results read the id of the common order placed through SDKCoreFacade.
				mPayCallBack.cancelled("", msg);
			}
		});
	}

	/**
	 * pay失败时调用，需要先切换到UI线程
	 */
	protected void payFailed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPayCallBack.failed("", msg);
			}
		});
	}

	/**
	 * 下单成功时调用，需要先切换到UI线程
	 */
	protected void payOrdered(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPayCallBack.ordered(getCommonOrderId(), msg);
			}
		});
	}

	/**
	 * pay成功时调用，需要先切换到UI线程
	 */
	protected void paySucceed(String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPayCallBack.succeed(getCommonOrderId(), msg);
			}
		});
	}

	/**
	 * 默认配置文件名称 "OneSDK.config"
	 */
	protected void readConfig(int appId, String appKey, String version, String configFileName, ConfigReader configReader) {
		// The reader is kept so getInitConfig, getLoginConfig and getPayConfig can query it; those
		// throw NullPointerException if called before readConfig.
		mConfigReader = configReader;
		mConfigReader.setBasic(appId, appKey, version);
		// A path set with setConfigFilePath wins over configFileName; it takes effect only if set
		// before init's UI-thread part runs.
		if (!TextUtils.isEmpty(mConfigFilePath)) {
			mConfigReader.readConfigFilePath(mConfigFilePath);
		} else {
			mConfigReader.readConfigFileName(configFileName);
		}
	}

	/**
	 * 设置后由{@link #readConfig(int, String, String, String, ConfigReader) }优先读取该路径
	 * 
	 * @param configFilePath
	 *            配置文件路径
	 */
	public void setConfigFilePath(String configFilePath) {
		mConfigFilePath = configFilePath;
	}

	/**
	 * @param hasInit
	 *            the mHasInit to set
	 */
	protected void setHasInit(boolean hasInit) {
		mHasInit = hasInit;
	}

	/**
	 * @param hasLogin
	 *            the mHasLogin to set
	 */
	protected void setHasLogin(boolean hasLogin) {
		mHasLogin = hasLogin;
	}

	/**
	 * Stores the logout callback without going through doLogout, so later logoutSucceed and
	 * logoutFailed calls reach it without a doLogout call.
	 */
	public void setLogoutCallBack(SDKInterface.LogoutCallBack logoutCallBack) {
		mLogoutCallBack = logoutCallBack;
	}

	protected void showFloatViewImpl() {

	}

	/**
	 * 提交角色信息
	 * 
	 * @param completeCallBack
	 *            提交完成回调
	 */
	public void submitUserInfo(UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack) {
		// The default ignores userInfo and only reports completion.
		completeCallBack.onComplete();
	}
}
