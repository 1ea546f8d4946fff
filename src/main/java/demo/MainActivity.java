/*
 * Runs a full-screen game inside one Android activity. onCreate shows a splash, works out the
 * app's data directory, sets up helper singletons and plugins, then asks YLCheckUpdate whether to
 * go on; a nonzero answer runs initEngine, which builds a GameEngine with a RuntimeProxy, makes
 * its view the content and sets isLoad. Static methods reach the running activity through
 * sInstance, so script-side calls such as getAppChannel, updateNetSpeed or restartApplication
 * assume onCreate has already run. Lifecycle callbacks go to PluginWrapper and, once isLoad is
 * true, to the engine, while activity results answer pending WebView file uploads or repeat the
 * update check.
 */
package demo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.wokfb.R;

import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import eldetia.autoupdateversion.AutoUpdateAPK;
import eldetia.autoupdateversion.YLCheckUpdate;
import eldetia.game.IMarket.IPlugin;
import eldetia.game.IMarket.IPluginRuntimeProxy;
import eldetia.game.Market.GameEngine;
import eldetia.game.browser.ExportJavaFunction;
import eldetia.game.conch.LayaConch5;
import eldetia.game.config.config;

import org.norbeto.CrashHandler;
import org.norbeto.FilesUtil;
import org.norbeto.plugin.PluginInfo;
import org.norbeto.plugin.PluginWrapper;
import org.norbeto.utils.YLPermissionsManager;

import utils.FirstLaunchUtil;
import utils.IYLGoogleApkExpandHelper;
import utils.ReflectionHelper;

/**
 * One activity owns the engine, a WebView file-chooser bridge, an error screen with a timed
 * restart, and a periodic download-progress reporter.
 */
public class MainActivity extends Activity {
	static final String TAG = "MainActivity";
	/**
	 * Request code that onActivityResult answers by running YLCheckUpdate.checkUpdate again.
	 */
	public static final  int  AR_CHECK_UPDATE  = 1;
	/**
	 * Both stay null until initEngine, so other uses of mPlugin are guarded by isLoad or by null
	 * checks.
	 */
	private IPlugin	        mPlugin = null;
	private IPluginRuntimeProxy mProxy  = null;
	/**
	 * Set true only at the end of initEngine and cleared by restartApplication; onPause, onResume
	 * and onDestroy touch mPlugin only while it is true.
	 */
	boolean isLoad = false;
	boolean isExit = false;

	private boolean mIsBackground = false;
	private static final int FILECHOOSER_RESULTCODE = 2;


	public static final int REQUEST_SELECT_FILE = 100;

	/**
	 * The most recently created instance, assigned first in onCreate; static entry points use it
	 * without a null check, except restartApplication.
	 */
	static MainActivity    sInstance;
	/**
	 * mPackagePath is the parent of the files directory, and deleteCacheDir builds every path it
	 * removes from it.
	 */
	private static String mFileSavePath;
	private static String mPackagePath;

	/**
	 * Pending WebView upload callbacks: mUploadMessage for the single-Uri chooser path,
	 * uploadMessage for onShowFileChooser; onActivityResult answers each once and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> uploadMessage;

	/**
	 * Shared by the restart countdown: count holds the ticks so far, mTimer the timer that drives
	 * them.
	 */
	private int count = 0;
	private Timer mTimer = null;

	/**
	 * Order matters: sInstance and JSBridge are set before anything can call back, the
	 * YLCheckUpdate callback is registered before checkYLUpdate can fire it, and plugin infos are
	 * added before PluginWrapper.init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		sInstance = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideVirtualButton();
		// 初始化JSBridge
		JSBridge.mMainActivity = this;
		JSBridge.init(MainActivity.this);
		// 显示启动闪屏
		mSplashDialog = new SplashDialog(this);
		mSplashDialog.showSplash();

		mFileSavePath = getFilesDir().getPath() + "/";
		// Drops the trailing "/files/" (7 characters), so "/data/user/0/pkg/files/" becomes
		// "/data/user/0/pkg", the data root that FirstLaunchUtil and deleteCacheDir use.
		mPackagePath = mFileSavePath.substring(0,mFileSavePath.length() - 7);
		Log.d("MainActivity", mFileSavePath);
		Log.d("MainActivity", mPackagePath);

		//初始化文件工具
		FilesUtil.getInstance().init(this);

		//初始化CrashHandler
        CrashHandler.getInstance().init(this);

		//初始化首次Sp数据
        FirstLaunchUtil.checkAndClear(this,mPackagePath);

		// 初始化权限
		YLPermissionsManager.getInstance().init(this);

		//初始化GoogleAPKExpand
		IYLGoogleApkExpandHelper.init(this,this);

		YLCheckUpdate.getInstance().init(this, new ValueCallback<Integer>() {
			@Override
			public void onReceiveValue(Integer result) {
				Log.d("YLCheckUpdate", "check"+result.toString());
				// A result of 0 opens the configured download URL in whatever app handles it and
				// leaves the engine unstarted; any other value starts the game.
				if(result == 0){

					Uri uri = Uri.parse(sInstance.getString(R.string.apkDownloadUrl));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					sInstance.startActivity(intent);

				}else {
					initEngine();
				}
			}
		});

		checkYLUpdate();

		// The three plugin class names are registered before init so PluginWrapper knows them; the
		// init listener only logs.
		for (String name : new String[] {"org.norbeto.plugin.pluginFaceBook", "org.norbeto.plugin.pluginFMC", "org.norbeto.plugin.pluginGooglPlay"})
			PluginWrapper.addPluginInfo(new PluginInfo(name, null, false));
		PluginWrapper.init(this, savedInstanceState, new PluginWrapper.PluginWrapperListener(){
			public void onInit(){
				System.out.println("PluginWrapper.init success");
			}
		});

	}

	/**
	 * When online, the check runs at once; when offline, a dialog offers to restart the app or
	 * close it, and the check does not run.
	 */
	public void checkYLUpdate(){
		if(isOpenNetwork(this)){
			YLCheckUpdate.getInstance().checkUpdate();
		}else {
			settingNetwork(this,AR_CHECK_UPDATE);
		}
	}

	/**
	 * The proxy and both options are applied before game_plugin_init, and the engine's view
	 * replaces the current content only after init returns.
	 */
	public void initEngine(){
		mProxy = new RuntimeProxy(this);
		mPlugin = new GameEngine(this);
		mPlugin.game_plugin_set_runtime_proxy(mProxy);

		mPlugin.game_plugin_set_option("localize", "false");
		mPlugin.game_plugin_set_option("gameUrl", sInstance.getString(R.string.gameUrl));
		mPlugin.game_plugin_init(3);
		this.setContentView(mPlugin.game_plugin_get_view());
		// isLoad changes last, so lifecycle callbacks reach the engine only once its view is in
		// place.
		isLoad = true;
	}

	/**
	 * Does nothing until initEngine has run; after that it reads the main and patch expansion
	 * paths from the proxy and hands them to the engine held inside GameEngine, which is why
	 * mPlugin is cast.
	 */
	public void resetObb() {
		Log.d("MainActivity", "resetObb 0");
		if(isLoad && mProxy != null && mPlugin != null) {
			GameEngine gameEngine = (GameEngine)mPlugin;
			String mainPath = (String) mProxy.laya_get_value("ExpansionMainPath");
			String patchPath = (String) mProxy.laya_get_value("ExpansionPatchPath");
			Log.d("MainActivity", "resetObb 1" + mainPath+" , "+patchPath);
			gameEngine.mLayaGameEngine.setExpansionZipDir(mainPath,patchPath);
			Log.d("MainActivity", "resetObb 2");
		}
	}

	/**
	 * Callable from any thread: the work is posted to the UI thread, because WebView methods must
	 * run there.
	 */
	public static void registerWebViewFunc( final int index) {
		sInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webview = LayaConch5.GetInstance().getWebView().b();
				sInstance.setH5Camera(webview,index);
			}
		});
	}

	/**
	 * Replaces the WebView's chrome client so the page's file inputs open a system chooser; a null
	 * view is ignored.
	 */
	public void setH5Camera(WebView webview,final int index) {
		if (webview == null)
			return;

		// 设置回调接收对象
		webview.setWebChromeClient(new WebChromeClient() {
			// These openFileChooser overloads carry no @Override; each one stores the single-Uri
			// callback and opens an image-only chooser whatever acceptType or capture say, and
			// onActivityResult answers it under FILECHOOSER_RESULTCODE.
			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
				MainActivity.this.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MainActivity.this.startActivityForResult(Intent.createChooser(i,"File Chooser"),FILECHOOSER_RESULTCODE);
			}

			protected void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
				MainActivity.this.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MainActivity.this.startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				MainActivity.this.mUploadMessage = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MainActivity.this.startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath,WebChromeClient.FileChooserParams fileChooserParams) {
				// make sure there is no existing message
				if(MainActivity.this.uploadMessage != null) {
					// The earlier callback receives null, which ends that request as cancelled
					// before it is replaced.
					MainActivity.this.uploadMessage.onReceiveValue(null);
					MainActivity.this.uploadMessage = null;
				}

				MainActivity.this.uploadMessage = filePath;

				// Returning true means the WebView waits for an answer through uploadMessage; if
				// no activity can handle the intent, the callback is dropped and false is
				// returned.
				Intent intent = fileChooserParams.createIntent();
				try{
					MainActivity.this.startActivityForResult(intent, MainActivity.REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					MainActivity.this.uploadMessage = null;
					Toast.makeText(MainActivity.this.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Swaps the whole content for the error layout and shows the description and "tip:error". The
	 * first click disables the restart button so only one countdown runs, deletes the cache
	 * folders, then starts the countdown.
	 */
	public static void showLayaErrorView(String error) {
		sInstance.setContentView(R.layout.error_layout);
		((TextView)sInstance.findViewById(R.id.des)).setText(sInstance.getString(R.string.word_error_des));
		((TextView)sInstance.findViewById(R.id.error_code)).setText(sInstance.getString(R.string.word_error_tip)+":"+ error);
		final Button btn_restart = sInstance.findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_restart.setEnabled(false);
				deleteCacheDir();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// The button belongs to the UI thread, so each tick runs there.
						sInstance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Button re_button = sInstance.findViewById(R.id.btn_restart);
								// Each tick shows the seconds left, then counts up: ticks at count
								// 0 to 4 show 5s, 4s, 3s, 2s, 1s; the fifth tick leaves count at
								// 5, so it is reset, the timer stops and the app restarts about
								// four seconds after the click, since the first tick has no delay.
								re_button.setText(5 - sInstance.count+"s");
								sInstance.count++;
								Log.d("MainActivity", sInstance.count + "");
								if(sInstance.count >= 5){
									sInstance.count = 0;
									sInstance.mTimer.cancel();
									restartApplication();
								}
							}
						});
					}

				};

				sInstance.mTimer = new Timer();
				// First run at once, then every 1000 ms on the timer's own thread.
				sInstance.mTimer.schedule(task, 0, 1000);
			}
			});


	}

	/**
	 * Returns false when there is no active network; otherwise true only if that network is both
	 * available and connected.
	 */
	public boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected();
		}

		return false;
	}

	public void settingNetwork(final Context context,final int code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("").setMessage(R.string.Maincity_450);
		// The positive button schedules the launch intent 1000 ms ahead with AlarmManager, then
		// ends the process, so the app comes back about a second later through onCreate; the
		// negative button closes the activity.
		builder.setPositiveButton(R.string.Rampart_59,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 重启应用
						Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
						int mPendingIntentId = 0;
						PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
								PendingIntent.FLAG_ONE_SHOT);
						AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
						System.exit(0);
					}
				});

		builder.setNegativeButton(R.string.Rampart_60,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						((Activity)context).finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * When offline, the settingNetwork dialog appears and callback never fires. When online,
	 * IsHandleUpdateAPK decides: "0", which is also the default when the key is missing, answers 1
	 * at once; any other value lets AutoUpdateAPK run and passes its integer on unchanged.
	 */
	public void checkApkUpdate(final Context context,final ValueCallback<Integer> callback) {
		if(isOpenNetwork(context)) {
			String isHandleUpdateAPK = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");

			if (!"0".equals(isHandleUpdateAPK)) {

				Log.e("0", "==============Java流程 checkApkUpdate");
				new AutoUpdateAPK(context, new ValueCallback<Integer>() {
					@Override
					public void onReceiveValue(Integer integer) {
						Log.e("", ">>>>>>>>>>>>>>>>>>");
						callback.onReceiveValue(integer);
					}
				});

			} else {
				Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
				callback.onReceiveValue(1);
			}
		}else {
			settingNetwork(context,AR_CHECK_UPDATE);
		}
	}

	public void checkApkUpdate(final Context context) {

		// The config has to be loaded here, before the two-argument overload reads
		// IsHandleUpdateAPK from it.
		InputStream inputStream = this.getClass().getResourceAsStream("/assets/config.ini");
		config.GetInstance().init(inputStream);

		this.checkApkUpdate(context, new ValueCallback<Integer>() {
			@Override
			public void onReceiveValue(Integer result) {
				// 1 starts the engine; any other answer closes the activity.
				if(result == 1) {
					// Java不做处理
					initEngine();
				} else {
					MainActivity.this.finish();
				}
			}
		});
	}

	// this is function that called by js
	public static String getAppChannel() {
		// The channel reaches script both as the return value and through a callback named
		// getAppChannel.
		String channel = sInstance.getString(R.string.app_channel);
		ExportJavaFunction.CallBackToJS("demo.MainActivity", "getAppChannel", channel);
		return channel;
	}

	/**
	 * Reads the six flag values by name through reflection and applies them with a reflective
	 * setSystemUiVisibility call; the KitKat check matters because SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	 * exists only from that release.
	 */
	protected void hideVirtualButton() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int options = 0;
			int sys_hide = (Integer)ReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
			int sys_full = (Integer)ReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
			int sys_hide_nav = (Integer)ReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_HIDE_NAVIGATION");
			int sys_fullscreen = (Integer) ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
			int sys_immersive = (Integer) ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
			int sys_layout_stable = (Integer) ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

				options |= sys_hide | sys_full | sys_hide_nav | sys_fullscreen | sys_immersive | sys_layout_stable;
				ReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(),"setSystemUiVisibility",new Class[] {int.class},new Object[] {options});

		}

	}
	public static void restartLaya() {
	}

	/**
	 * Resets the countdown and engine state, schedules the launch intent 100 ms ahead and ends the
	 * process, so the app starts fresh through onCreate; does nothing when no instance exists.
	 */
	public static void restartApplication() {
		MainActivity instance = MainActivity.sInstance;
		if(instance != null) {
			instance.count = 0;
			instance.isLoad = false;
			instance.mTimer = null;
			Log.d("MainActivity", "Restart Application");
			Intent mStartActivity = sInstance.getPackageManager().getLaunchIntentForPackage(sInstance.getApplication().getPackageName());
			int mPendingIntentId = 0;
			PendingIntent mPendingIntent = PendingIntent.getActivity(sInstance.getApplicationContext(), mPendingIntentId, mStartActivity,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) sInstance.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
			System.exit(0);
		}
	}

	/**
	 * Deletes six folders under the data root, the files directory among them; skipped until
	 * onCreate has set mPackagePath.
	 */
	public static void deleteCacheDir() {
		if(mPackagePath != null && !mPackagePath.equals("")) {
			FilesUtil.getInstance().delete(mPackagePath + "/app_textures");
			FilesUtil.getInstance().delete(mPackagePath + "/app_webview");
			FilesUtil.getInstance().delete(mPackagePath + "/cache");
			FilesUtil.getInstance().delete(mPackagePath + "/code_cache");
			FilesUtil.getInstance().delete(mPackagePath + "/LayaCache");
			FilesUtil.getInstance().delete(mPackagePath + "/files");
		}
	}

	// ======begin===NetSpeed
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	private long netSpeed = 1;
	private long startRx = 0;

	// 非主线程中更新UI
	private Timer netTimer = null;

	/**
	 * Returns 0 when per-uid counts are unsupported; otherwise the device-wide received total
	 * divided by 1024, in KB.
	 */
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats
				.getTotalRxBytes() / 1024);// 转为KB
	}

	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// KB per second since the last sample; for example 50 KB over 100 ms gives 50 * 1000 / 100
		// = 500.
		netSpeed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
		// KB received since initNetSpeed, sent to script as "<update text>#<progress>#1.2".
		long progress = nowTotalRxBytes - startRx;

		ExportJavaFunction.CallBackToJS("demo.MainActivity", "updateNetSpeed", getString(R.string.word_game_update)+"#"+progress+"#"+"1.2");
	}

	/**
	 * Precondition: updateNetSpeed must have started the sampler, because netTimer is used
	 * directly.
	 */
	public static void stopNetTask() {
		sInstance.netTimer.cancel();
		sInstance.netTimer = null;
	}

	/**
	 * Takes a baseline so the first speed and progress are measured from now; any earlier timer is
	 * cancelled so only one sampler runs.
	 */
	private void initNetSpeed() {
		lastTotalRxBytes = getTotalRxBytes();
		lastTimeStamp = System.currentTimeMillis();
		startRx = lastTotalRxBytes;
		if (netTimer != null) netTimer.cancel();
		netTimer = new Timer();
		// A new task each time, because java.util.Timer rejects a TimerTask that was already
		// scheduled. The first run comes after 10 ms, then every 100 ms.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				showNetSpeed();
			}
		};
		netTimer.schedule(task, 10, 100);
	}

	/**
	 * Script entry point that starts sampling, or starts it again.
	 */
	public static void updateNetSpeed() {
		sInstance.initNetSpeed();
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
		return super.onKeyDown(keyCode,event);
	}

	public static SplashDialog mSplashDialog;

	/*
		回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result goes to PluginWrapper and the permissions manager first, whatever its
		// request code.
		PluginWrapper.onActivityResult(requestCode, resultCode, intent);
		YLPermissionsManager.getInstance().onActivityResult(requestCode, resultCode, intent);
		if(requestCode == AR_CHECK_UPDATE) {
			YLCheckUpdate.getInstance().checkUpdate();
		}

		// From Lollipop on, the array callback from onShowFileChooser is answered, with
		// parseResult giving null on cancel; older releases answer the single-Uri callback with
		// the returned data, or null when cancelled or empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(requestCode == REQUEST_SELECT_FILE) {
				if(uploadMessage == null) return;
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				uploadMessage = null;
			}
		} else {
			if(requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage) return;
				Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}else {
				Toast.makeText(MainActivity.this.getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		YLPermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (requestCode) {
				case 1038:
					{
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onPause(){
		Log.d("YUYU", "onPause");
		setIsBackground(true);
		PluginWrapper.onPause();
		super.onPause();
		// Before initEngine mPlugin is null, so the engine pause, the background notice to script
		// and the service start are all skipped.
		if (isLoad){
			mPlugin.game_plugin_onPause();
			ExportJavaFunction.CallBackToJS("demo.MainActivity", "onAppEnterBackground", null);
			// 启动Service
			startYlService();
		}

	}

	@Override
	protected void onResume(){
		Log.d("YUYU", "onResume");
		setIsBackground(false);
		PluginWrapper.onResume();
		super.onResume();
		// Stops the service before resuming the engine, the reverse of the order in onPause.
		if (isLoad) {
			// 停止Service
			stopService();
			mPlugin.game_plugin_onResume();
			ExportJavaFunction.CallBackToJS("demo.MainActivity", "onAppEnterForeground", null);
		}
		// 再次隐藏底部手机虚拟按键
		hideVirtualButton();
	}

	@Override
	protected void onDestroy(){
		Log.d("YUYU", "onDestroy");
		PluginWrapper.onDestroy();
		super.onDestroy();
		// The engine is torn down after the plugins and the superclass.
		if (isLoad){
			mPlugin.game_plugin_onDestory();
		}

	}

	/**
	 * This and the remaining lifecycle overrides pass each callback to PluginWrapper before
	 * calling the superclass.
	 */
	@Override
	protected void onStart(){
		PluginWrapper.onStart();
		super.onStart();
	}

	@Override
	protected void onStop(){
		Log.d("YUYU","onStop");
		PluginWrapper.onStop();
		super.onStop();
	}

	/**
	 * Script-registered functions that only log.
	 */
	public static void onAppEnterBackground(){
		Log.d("register function", "onAppEnterBackground");
	}

	public static void onAppEnterForeground(){
		Log.d("register function", "onAppEnterForeground");
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		PluginWrapper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onRestart() {
		PluginWrapper.onRestart();
		super.onRestart();
	}

	@Override
	protected void onNewIntent(android.content.Intent intent){
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed(){
		PluginWrapper.onBackPressed();

		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		PluginWrapper.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig){
		PluginWrapper.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		PluginWrapper.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	public boolean getIsBackground(){
		return mIsBackground;
	}

	public void setIsBackground(boolean flag){
		mIsBackground = flag;
	}

	/**
	 * A running instance is stopped first, so each pause starts the service afresh rather than
	 * sending a second start to the live one.
	 */
	public void startYlService(){
		if(isServiceRunning(MainActivity.this,"demo.YLService")){
			stopService();
		}
		Intent intent = new Intent(this, YLService.class);
		Log.d("MainActivity", "start YLService");
		startService(intent);
	}

	public void stopService(){
		if(isServiceRunning(MainActivity.this,"demo.YLService")){
			Intent intent = new Intent(this, YLService.class);
			Log.d("MainActivity", "stop YLService");
			stopService(intent);
		}
	}

	/**
	 * Compares each running service's class name exactly with ServiceName, so the name must be
	 * fully qualified, as "demo.YLService" is; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context context, String ServiceName) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);

		if (runningService.size() <= 0) {
			return false;
		}
		boolean isRunning = false;
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(
					ServiceName)) {
				isRunning = true;
				break;
			}
		}
		if (isRunning)
			Log.d("MainActivity","service is running");
		return isRunning;
	}
}
