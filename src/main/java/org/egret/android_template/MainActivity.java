/*
 * Hosts the Egret native game runtime in one activity and connects it to a channel SDK for login,
 * payment, role reporting, ads, shop and exit. onCreate shows a ten-frame loading spinner and
 * starts SDK initialization, or skips it when ENABLE_SDK is false. launch() then either starts the
 * runtime directly or first fetches a CDN override on a worker thread. InitEgret builds the launch
 * URL and attaches the runtime view. The game calls the named interfaces registered in
 * setExternalInterfaces, which route to the Do* methods, and SDK results go back to the game
 * through the *Finish methods via callExternalInterface. Lifecycle callbacks are forwarded to both
 * the runtime and the SDK.
 */
package org.egret.android_template;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornebex.bean.AdTypeInfo;
import com.dornebex.bean.GameRoleBean;
import com.dornebex.bean.PayInfo;
import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.sdk.main.R;
import com.videoadvertise.AdVideoCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * launch runtime via EgretNativeAndroid.
 */
public class MainActivity extends Activity {

    private final String TAG = "egret";
    /**
     * Written by the checkVerPhp worker thread before it posts InitEgret to the UI thread, then
     * read by InitEgret. It is used only when longer than 6 characters; otherwise CDN_HOST is
     * used.
     */
    public static String new_php_cdn;
    /**
     * Sent in the launch URL and in the version request, and used as part of the preload directory
     * name.
     */
    public static int WXCODE_VERSION = 161461;
    /**
     * Must end with a slash, because InitEgret appends "index.html" directly to it.
     */
    public String CDN_HOST = "https://cdn.game-host.example/";//!内容文件
    public  String channelId = "rufeng_nat_and";
    /**
     * Must end with a slash, because checkVerPhp appends "cdn/version.php" directly to it. A value
     * shorter than 6 characters skips the request entirely.
     */
    public String php_ver_url = "https://plat.game-host.example/";//!请求php 配置文件的cdn地址
    public boolean no_crc_file_name = false;//默认为假，为真时启动参数带上 no_crc_file_name=1
    /**
     * Chooses in launch() between the remote CDN lookup and starting the runtime at once with
     * CDN_HOST.
     */
    public boolean mCheckVerPhp = false;
    private EgretNativeAndroid nativeAndroid;
    private FrameLayout bgLayout;
    /**
     * Spinner frames in order; the frame at index i is shown when mTick equals i + 1.
     */
    private ArrayList<ImageView> list = new ArrayList<ImageView>();
    private ImageView ui_loading_1;
    private ImageView ui_loading_2;
    private ImageView ui_loading_3;
    private ImageView ui_loading_4;
    private ImageView ui_loading_5;
    private ImageView ui_loading_6;
    private ImageView ui_loading_7;
    private ImageView ui_loading_8;
    private ImageView ui_loading_9;
    private ImageView ui_loading_10;
    /**
     * Cycles through 1..10 while the spinner runs. It starts at 0, so the first DoUILoading call
     * shows no frame.
     */
    private int mTick = 0;

    private ImageView start_bg;

    /**
     * Empty until a login succeeds. DoPay copies it into every PayInfo, so a payment made before
     * login carries an empty uid.
     */
    private String mUid = "";



    /**
     * When true, the launch URL also gets platid=27. When false, sdk stays null, and the lifecycle
     * forwarding methods check for that before calling it.
     */
    public static boolean ENABLE_SDK = true;
    /**
     * makeText always logs; it shows a toast only when this flag is true.
     */
    public static boolean ENABLE_TOAST = false;
    public static boolean USE_FONT = false;
    private SDKEntry sdk;
    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy.
     */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    /**
     * The retry counter below is never reset, so across the activity's lifetime initialize runs at
     * most four times. The checks go 0<3, 1<3 and 2<3, each retrying, and then 3<3 stops.
     */
    private static final int INIT_RETRIES = 3;
    private int initRetries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must provide bg, bgimg and ui_loading_1 through ui_loading_10, because
            // every one of them is looked up by id.
            setContentView(R.layout.activity_launch);
            bgLayout = findViewById(R.id.bg);
            start_bg = findViewById(R.id.bgimg);
            if (ENABLE_SDK) {
                sdk = SDKEntry.getSdkInstance();
                // Only onInitSuccess continues to launch(). The failure and error callbacks only
                // report the message, so the game never starts on those paths.
                sdk.initSdk(this, new InitCallback() {
                    @Override
                    public void onInitSuccess(int code, String msg) {
                        launch();
                    }

                    @Override
                    public void onInitFailed(int code, String msg) {
                        makeText(MainActivity.this, msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onInitError(String msg) {
                        makeText(MainActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                }, true);
                sdk.sdkOnCreate(this);
                // When the SDK reports a logout, the game is told through logoutCallback.
                sdk.setSDKLogoutListener(this, new LogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        logoutFinish();
                        makeText(MainActivity.this, "logout", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onLogoutFailed() {
                    }
                });
            } else {
                launch();
            }
            // Registered after the SDK branch, so it is skipped if anything above throws.
            registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The spinner is started last in onCreate and keeps animating until the game calls
            // showStartBaseView.
            InitUILoading();
        } catch (Exception e) {
            // Any setup exception is reported through makeText instead of crashing the activity.
            Log.d(TAG, "egret init " + e.toString());
            makeText(this, e.toString(), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Launches the game, on the CDN that checkVerPhp finds when mCheckVerPhp is on.
     */
    private void launch() {
        if (mCheckVerPhp) {
            checkVerPhp();
        } else {
            InitEgret(true);
        }
    }

    /**
     * The toast is always built on this activity with a short duration, whatever ctx and duration
     * are passed.
     */
    public void makeText(final Context ctx, final String msg, final int duration) {
        if (ENABLE_TOAST) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
        Log.d(TAG, msg);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the activity,
     * the main thread. Message 0 advances the spinner every 250 ms and message 1 cancels pending
     * ticks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Dropping any queued tick before posting the next one keeps exactly one tick
                    // pending, so extra sends of message 0 do not speed up the animation.
                    handler.removeMessages(0);
                    mTick++;
                    // Wraps the frame counter: after frame 10, mTick becomes 11 and is reset to 1,
                    // so the animation loops.
                    if (mTick > 10) {
                        mTick = 1;
                    }
                    DoUILoading();
                    handler.sendEmptyMessageDelayed(0, 250);
                    break;
                case 1: {
                    // Cancels pending ticks but leaves the current frame visible; DoStopUILoading
                    // also hides all frames.
                    handler.removeMessages(0);
                }
                break;
            }
        }
    };

    public void InitUILoading() {
        ui_loading_1 = findViewById(R.id.ui_loading_1);
        ui_loading_2 = findViewById(R.id.ui_loading_2);
        ui_loading_3 = findViewById(R.id.ui_loading_3);
        ui_loading_4 = findViewById(R.id.ui_loading_4);
        ui_loading_5 = findViewById(R.id.ui_loading_5);
        ui_loading_6 = findViewById(R.id.ui_loading_6);
        ui_loading_7 = findViewById(R.id.ui_loading_7);
        ui_loading_8 = findViewById(R.id.ui_loading_8);
        ui_loading_9 = findViewById(R.id.ui_loading_9);
        ui_loading_10 = findViewById(R.id.ui_loading_10);
        // The list is appended to, so calling this method more than once would add each frame
        // again.
        list.add(ui_loading_1);
        list.add(ui_loading_2);
        list.add(ui_loading_3);
        list.add(ui_loading_4);
        list.add(ui_loading_5);
        list.add(ui_loading_6);
        list.add(ui_loading_7);
        list.add(ui_loading_8);
        list.add(ui_loading_9);
        list.add(ui_loading_10);
        // With mTick still 0 this hides every frame; the immediate message 0 then sets mTick to 1
        // and shows the first frame.
        DoUILoading();
        handler.sendEmptyMessage(0);
    }

    public void DoUILoading() {
        // Makes exactly one frame visible, the one at index mTick - 1. For example, mTick 3 shows
        // ui_loading_3 and hides the other nine.
        for (int index = 0; index < list.size(); index++) {
            if (index + 1 == mTick) {
                list.get(index).setVisibility(View.VISIBLE);
            } else {
                list.get(index).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void DoStopUILoading() {
        for (int index = 0; index < list.size(); index++) {
            list.get(index).setVisibility(View.INVISIBLE);
        }
        // Removing the pending tick stops handleMessage from showing a frame again after they have
        // all been hidden.
        handler.removeMessages(0);
    }

    public void InitEgret(boolean doBaseplugin) {
        String libPath = getFilesDir().getAbsolutePath() + "/runtime-dex.jar";
        Log.d(TAG, "jarPath: " + libPath);
        File apkFile = new File(libPath);
        // Marks the jar in app-private storage read-only when it exists. The result is only
        // logged, and a missing file does not stop startup.
        if (apkFile.exists()) {
            Log.d(TAG, "jar文件存在");
            boolean readOnly = apkFile.setReadOnly();
            if (readOnly) {
                Log.d(TAG, "jar文件设置为可读成功");
            } else {
                Log.d(TAG, "jar文件设置为可读失败");
            }
        } else {
            Log.d(TAG, "jar文件不存在");
        }

        // The runtime object is built and configured only on the first call; later calls reuse it
        // and repeat only the URL and initialize steps.
        if (nativeAndroid == null) {
            nativeAndroid = new EgretNativeAndroid(this);
            // 检测设备是否支持OpenGL ES 2.0，如果不支持则无法运行游戏
            if (!nativeAndroid.checkGlEsVersion()) {
                makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG);
                // Returning here leaves no game view attached, and the spinner keeps running.
                return;
            }

            /**
             * 配置设置
             **/
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.fpsLogTime = 60;
            nativeAndroid.config.disableNativeRender = true;

            nativeAndroid.config.clearCache = false;

            nativeAndroid.config.loadingTimeout = 0;
            nativeAndroid.config.immersiveMode = true;// 是否开启沉浸式
            nativeAndroid.config.useCutout = true;// 开启刘海屏适配
            // The preload path depends on WXCODE_VERSION, so each version uses its own directory.
            nativeAndroid.config.preloadPath = GetEgretPreloadPath();
            Log.d(TAG, "egret InitEgret");
            // Interfaces are registered before initialize, so they already exist when the game
            // starts and calls them.
            setExternalInterfaces();
        }

        String mCdn = "";
        // The length check rejects the empty string that optString returns when the response has
        // no "cdn" key, so the game falls back to CDN_HOST.
        if (new_php_cdn != null && new_php_cdn.length() > 6) {
            mCdn = new_php_cdn;
            Log.d(TAG, "egret new_php_cdn" + new_php_cdn);
        } else {
            mCdn = CDN_HOST;
        }

        // With the defaults (no_crc_file_name false, ENABLE_SDK true, USE_FONT false), the URL is
        // CDN_HOST followed by
        // index.html?androidNativeMark=1&use_wss=1&isApkCrcVer=1&channelid=rufeng_nat_and&WXCODE_VERSION=161461&platid=27&dis_forbid_cdn=1.
        String launch = mCdn + "index.html?androidNativeMark=1&use_wss=1&isApkCrcVer=1&channelid=" + channelId + "&WXCODE_VERSION=" + WXCODE_VERSION;
        if (no_crc_file_name){
            launch += "&no_crc_file_name=1";
        }
        if (ENABLE_SDK) {
            launch = launch + "&platid=27";
        }
        if (USE_FONT) {
            launch = launch + "&load_meiryo_font=1";
        }

        launch += "&dis_forbid_cdn=1";


        // On failure this calls itself again at once with the same URL, at most INIT_RETRIES
        // times. Because nativeAndroid is already set, only the URL and initialize steps repeat.
        if (!nativeAndroid.initialize(launch)) {
            makeText(this, "Initialize native failed.", Toast.LENGTH_LONG);
            //初始化失败时重试
            if (initRetries++ < INIT_RETRIES) {
                InitEgret(true);
            }
            return;
        }
        FrameLayout container = nativeAndroid.getRootFrameLayout();
        // On success, the runtime's root view is added into the bg layout from activity_launch.
        bgLayout.addView(container);
    }

//例如我在onStart时调用sdk的onStart方法
    @Override
    public void onStart() {
        // The SDK is notified before super.onStart, and likewise before super.onStop below.
        if (sdk != null) {
            sdk.sdkOnStart(this);
        }
        super.onStart();
    }
    //例如我在onStop时调用sdk的onStop方法
    @Override
    public void onStop() {
        if (sdk != null) {
            sdk.sdkOnStop(this);
        }
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The runtime is paused after super.onPause and before the SDK is notified; onResume
        // follows the same order.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        if (sdk != null) {
            sdk.sdkOnPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        if (sdk != null) {
            sdk.sdkOnResume(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdk != null) {
            sdk.sdkOnRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (sdk != null) {
            sdk.sdkOnDestroy(this);
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdk != null) {
            sdk.sdkOnNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk != null) {
            sdk.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sdk != null) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (sdk != null) {
            sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes keys through unchanged, so the back key reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each name is an interface the game's script can call. The six handlers whose messages are
     * parsed as JSON log a parse failure and drop the request, and copy receives the raw message
     * text.
     */
    private void setExternalInterfaces() {
        if (nativeAndroid == null) {
            return;
        }
        // sendToNative and the three @on* handlers below only log what they receive.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("showStartBaseView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @showStartBaseView: " + message);

                // HideBg is called only from here, so this interface is the only shown path that
                // stops the spinner.
                HideBg();
            }
        });



//--------------------------------------------------

        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @login: " + message);
                // The message content is ignored; the result reaches the game later through
                // loginCallback.
                DoLogin();
            }
        });

        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @pay: " + message);
                try {
                    DoPay(new JSONObject(message));

                } catch (Exception e) {
                    Log.e(TAG, "Get @pay: " + e.toString());
                }
            }
        });
        nativeAndroid.setExternalInterface("updateRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @updateRoleInfo: " + message);
                try {
                    DoReport(new JSONObject(message));

                } catch (Exception e) {
                    Log.e(TAG, "Get @updateRoleInfo: " + e.toString());
                }
            }
        });
        nativeAndroid.setExternalInterface("userCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @userCenter: " + message);

                DoUserCenter();
            }
        });
        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @logout: " + message);

                DoLogout();
            }
        });
        nativeAndroid.setExternalInterface("trackEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @trackEvent: " + message);
                try {
                    DoTrackEvent(new JSONObject(message));

                } catch (Exception e) {
                    Log.e(TAG, "Get @trackEvent: " + e.toString());
                }
            }
        });
        nativeAndroid.setExternalInterface("advertise", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @advertise: " + message);
                try {
                    DoAdvertise(new JSONObject(message));

                } catch (Exception e) {
                    Log.e(TAG, "Get @advertise: " + e.toString());
                }
            }
        });
        nativeAndroid.setExternalInterface("openLinkOnBrowser", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @openLinkOnBrowser: " + message);
                try {
                    openLinkOnBrowser(new JSONObject(message));

                } catch (Exception e) {
                    Log.e(TAG, "Get @openLinkOnBrowser: " + e.toString());
                }
            }
        });
        nativeAndroid.setExternalInterface("copy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @copy: " + message);
                try {
                    // The raw message, not a parsed field, is what goes onto the clipboard.
                    copy(message);

                } catch (Exception e) {
                    Log.e(TAG, "Get @copy: " + e.toString());
                }
            }
        });

        nativeAndroid.setExternalInterface("exitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @exitGame: " + message);
                // exitGame and the back key both lead to the same SDK exit flow.
                DoExitGame();
            }
        });
        nativeAndroid.setExternalInterface("openShop", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @openShop: " + message);
                try {
                    DoOpenShop(new JSONObject(message));

                } catch (Exception e) {
                    Log.e(TAG, "Get @openShop: " + e.toString());
                }
            }
        });


    }

    private void HideBg() {
    	if (start_bg != null) {
    		// Clearing the drawable and background as well as hiding means the view no longer
    		// holds the splash image.
    		start_bg.setVisibility(View.INVISIBLE);
    		start_bg.setImageDrawable(null);
    		start_bg.setBackgroundResource(0);
    	}
        DoStopUILoading();
    }

    public String GetEgretPreloadPath(){
        // For example, with WXCODE_VERSION 161461 the path is the external storage root followed
        // by /package/.161461/, a dot-prefixed directory that changes with each version.
        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/package/." + WXCODE_VERSION + "/";
        Log.d(TAG, "my Environment " + mPath);
        return mPath;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never finishes the activity directly;
        // it always goes through the SDK exit flow.
        DoExitGame();
    }

//-----------SDK respond--------------

    public void DoLogin() {
        sdk.login(this, new LoginCallback() {
            @Override
            public void onLoginSuccess(int code, LoginResult result) {
                Log.d(TAG, "login code " + code);
                String Uid = result.getUid();
                String Token = result.getToken();
                // The uid is kept for later payments, and token and uid are passed to the game.
                mUid = Uid;
                loginFinish(Token, Uid);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // Failure and error both report code 0 with an empty token and uid, so the game
                // can tell a failed login only by the empty values.
                loginFinish("", "");
                makeText(MainActivity.this, "LoginFailed:msg=" + msg, Toast.LENGTH_LONG);
            }

            @Override
            public void onLoginError(String msg) {
                loginFinish("", "");
                makeText(MainActivity.this, "LoginError:msg=" + msg, Toast.LENGTH_LONG);
            }
        });
    }

    public void DoLogout() {
        sdk.logOut();
    }

    public void DoPay(JSONObject Obj) {
        try {
            String vRole_id, vRole_name, vRole_level, vServer_id, vServer_name;
            String vGame_no, vPay_money, vOrder_desc;
            String vOrder_name, vProduct_name, vExt;

            // Every field is read with an empty-string default, so missing keys produce empty
            // values instead of exceptions, and the money amount stays a string.
            vRole_id = Obj.optString("role_id", "");
            vRole_name = Obj.optString("role_name", "");
            vRole_level = Obj.optString("role_level", "");
            vServer_id = Obj.optString("server_id", "");
            vServer_name = Obj.optString("server_name", "");
            vGame_no = Obj.optString("game_no", "");
            vPay_money = Obj.optString("pay_money", "");

            vOrder_desc = Obj.optString("order_desc", "");
            vOrder_name = Obj.optString("order_name", "");
            vProduct_name = Obj.optString("product_name", "");
            vExt = Obj.optString("ext", "");
            PayInfo info = new PayInfo();
            info.setUid(mUid);
            info.setRole_id(vRole_id);
            info.setRole_name(vRole_name);
            info.setRole_level(vRole_level);
            info.setServer_id(vServer_id);
            info.setServer_name(vServer_name);
            info.setGame_no(vGame_no);
            info.setPay_money(vPay_money);
            info.setOrder_desc(vOrder_desc);
            info.setOrder_name(vOrder_name);
            info.setProduct_name(vProduct_name);
            info.setExt(vExt);
            sdk.pay(info, new PayCallback() {
                @Override
                public void onPaySuccess(int code, String msg) {
                    // The game receives "SUCCESS" or "error" as the result; the SDK's code and
                    // message are only logged.
                    payFinish("SUCCESS");
                }

                @Override
                public void onPayFailed(int code, String msg) {
                    payFinish("error");
                    makeText(MainActivity.this, "code=" + code + ",msg=" + msg, Toast.LENGTH_LONG);
                    // These two toasts are shown directly, not through makeText, so they appear
                    // even when ENABLE_TOAST is false.
                    if ("-1".equals(msg)) {
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    } else if ("-2".equals(msg)) {
                        Toast.makeText(MainActivity.this, "取消支付", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onPayError(String msg) {
                    payFinish("error");
                    makeText(MainActivity.this, msg, Toast.LENGTH_LONG);
                }
            },this);
        } catch (Exception e) {
            makeText(this, e.toString(), Toast.LENGTH_LONG);
        }
    }

    public void DoReport(JSONObject Obj) {
        try {
            int vType, vRoleId, vServerId;
            int vMoney, vRolePower;
            String vLevel, vRoleName, vServerName;
            String vVipLevel, vRoleCreateTime, vPartyName;

            vType = Obj.optInt("type", 0);
            // Type codes above 100 are lowered by 100, for example 103 becomes 3, while 100 and
            // below pass through unchanged.
            if (vType > 100) {
                vType = vType - 100;
            }

            // optInt returns 0 for a missing key or a value that is not numeric, and the numbers
            // are turned back into strings for the bean.
            vRoleId = Obj.optInt("roleId", 0);
            vServerId = Obj.optInt("serverId", 0);
            vMoney = Obj.optInt("money", 0);
            vRolePower = Obj.optInt("rolePower", 0);

            vLevel = Obj.optString("level", "");
            vRoleName = Obj.optString("roleName", "");
            vServerName = Obj.optString("serverName", "");
            vVipLevel = Obj.optString("vipLevel", "");
            vRoleCreateTime = Obj.optString("createTime", "");
            vPartyName = Obj.optString("partyName", "");

            GameRoleBean bean = new GameRoleBean();
            bean.setType(vType + "");
            bean.setRoleid(vRoleId + "");
            bean.setRolename(vRoleName);
            bean.setLevel(vLevel);
            bean.setServer_id(vServerId + "");
            bean.setServer_name(vServerName);
            bean.setHasGold(vMoney + "");
            bean.setVip(vVipLevel);
            bean.setRoleCreateTime(vRoleCreateTime);
            // Role power is passed through setSword and the party name through setExt.
            bean.setSword(vRolePower + "");
            bean.setExt(vPartyName);

            sdk.uploadUserInfo(this, bean);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

    public void DoTrackEvent(JSONObject Obj) {
        try {
            String vName = Obj.optString("eventName");
            // A missing eventName yields an empty string, which this length check rejects along
            // with one-character names. The whole object, including eventName, is passed to the
            // SDK.
            if (vName != null && vName.length() > 1) {
                sdk.logAction(this, vName, Obj);
            }

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

    public void DoAdvertise(JSONObject Obj) {
        try {
            String vName = Obj.optString("video");
            // When the video name is rejected, no advertiseCallback is sent, so the game receives
            // no reply for that request.
            if (vName != null && vName.length() > 1) {
                AdTypeInfo info = new AdTypeInfo();
                info.setVideo(vName);
                sdk.playAd(this, info, new AdVideoCallback() {
                    @Override
                    public void onPlaySuccess(int code, String msg) {
                        advertiseFinish("SUCCESS");
                    }

                    @Override
                    public void onPlayFail(int code, String msg) {
                        // On failure, the SDK's own message is sent as the result, so the game can
                        // tell failure from "SUCCESS".
                        advertiseFinish(msg);
                    }
                });
            }

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

    public void DoUserCenter() {
    }

    public void openLinkOnBrowser(JSONObject Obj) {
        try {
            // A missing link gives an empty Uri. If no activity can handle the intent, the
            // exception is caught and only logged.
            String vUrl = Obj.optString("link");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vUrl));
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public void copy(String vText) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cmb.setPrimaryClip(ClipData.newPlainText("label", vText));

    }


    public void DoExitGame() {
        sdk.exitGame(this, new ExitCallback() {
            @Override
            public void onExit(boolean isExit) {
                Log.d(TAG, "exitGame onExit");
                // The process ends whatever isExit is, but only once the SDK calls onExit.
                System.exit(0);
            }
        });

    }

    /**
     * Builds the same role bean as DoReport, with the same field mapping and type adjustment, but
     * passes it to the SDK's shop call instead.
     */
    public void DoOpenShop(JSONObject Obj) {
        try {
            int vType, vRoleId, vServerId;
            int vMoney, vRolePower;
            String vLevel, vRoleName, vServerName;
            String vVipLevel, vRoleCreateTime, vPartyName;

            vType = Obj.optInt("type", 0);
            if (vType > 100) {
                vType = vType - 100;
            }

            vRoleId = Obj.optInt("roleId", 0);
            vServerId = Obj.optInt("serverId", 0);
            vMoney = Obj.optInt("money", 0);
            vRolePower = Obj.optInt("rolePower", 0);

            vLevel = Obj.optString("level", "");
            vRoleName = Obj.optString("roleName", "");
            vServerName = Obj.optString("serverName", "");
            vVipLevel = Obj.optString("vipLevel", "");
            vRoleCreateTime = Obj.optString("createTime", "");
            vPartyName = Obj.optString("partyName", "");

            GameRoleBean bean = new GameRoleBean();
            bean.setType(vType + "");
            bean.setRoleid(vRoleId + "");
            bean.setRolename(vRoleName);
            bean.setLevel(vLevel);
            bean.setServer_id(vServerId + "");
            bean.setServer_name(vServerName);
            bean.setHasGold(vMoney + "");
            bean.setVip(vVipLevel);
            bean.setRoleCreateTime(vRoleCreateTime);
            bean.setSword(vRolePower + "");
            bean.setExt(vPartyName);

            sdk.openShop(this, bean);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

//---------------------------------
    public void loginFinish(String token, String uid) {
        String vToken = token;
        // Null values become empty strings before JSONObject.quote escapes them. For example,
        // token "t1" and uid "42" give {"code":0,"content":{"token":"t1","uid":"42"}}.
        if (vToken == null) {
            vToken = "";
        }
        String vUid = uid;
        if (vUid == null) {
            vUid = "";
        }
        String jsonStr = "{\"code\":" + "0" + ",\"content\":{\"token\":" + JSONObject.quote(vToken) + ",\"uid\":" + JSONObject.quote(vUid) + "}}";
        nativeAndroid.callExternalInterface("loginCallback", jsonStr);
    }

    public void logoutFinish() {
        // The game's logoutCallback receives an empty string as its argument.
        nativeAndroid.callExternalInterface("logoutCallback", "");
    }

    public void payFinish(String result) {
        // The result is placed between quotes without escaping; the callers shown pass only
        // "SUCCESS" or "error", which gives {"ret":"SUCCESS"} or {"ret":"error"}.
        String jsonStr = "{\"ret\":" + "\"" + result + "\"}";
        nativeAndroid.callExternalInterface("payCallback", jsonStr);
    }

    public void advertiseFinish(String result) {
        // The result is escaped with quote because it may be arbitrary text from the SDK.
        String jsonStr = "{\"ret\":" + JSONObject.quote(result) + "}";
        nativeAndroid.callExternalInterface("advertiseCallback", jsonStr);
    }

//-----------------
    private void checkVerPhp() {
        Log.d(TAG, "egret checkVerPhp");
        // A missing or short URL skips the lookup and starts the runtime at once with CDN_HOST.
        if (php_ver_url == null || php_ver_url.length() < 6) {
            InitEgret(true);
            return;
        }
        Runnable runnableC = new Runnable() {
            public void run() {
                try {
                    // The random v value makes each request URL different; version carries
                    // WXCODE_VERSION, so the server can answer per app version.
                    String path = php_ver_url + "cdn/version.php?v=" + Math.random() + "&type=android&version=" + WXCODE_VERSION;
                    Log.d(TAG, "egret checkVerPhp path " + path);
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int code = connection.getResponseCode();
                    Log.d(TAG, "egret checkVerPhp code " + code);
                    if (code == 200) {
                        InputStream inputStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        inputStreamReader.close();
                        Log.d(TAG, "egret checkVerPhp resp " + sb.toString());
                        // The body must be a JSON object whose "msg" object holds "cdn". Non-JSON
                        // text throws, which the catch below handles, leaving new_php_cdn
                        // unchanged.
                        JSONObject jsonObj = new JSONObject(sb.toString());
                        JSONObject mJson = jsonObj.optJSONObject("msg");
                        if (mJson != null) {
                            new_php_cdn = mJson.optString("cdn");
                            Log.d(TAG, "egret new_php_cdn  " + new_php_cdn);
                        }
                    } else {
                        Log.d(TAG, "egret new_php_cdn  error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the try/catch, so the runtime starts on every outcome (non-200,
                // exception or success); the post is needed because InitEgret touches views, which
                // must be done on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        InitEgret(true);
                    }
                });
            }
        };
        // The request runs on a new thread because Android does not allow network access on the
        // main thread.
        new Thread(runnableC).start();
        Log.d(TAG, "egret runnableC");
    }
}
