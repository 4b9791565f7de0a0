/*
 * Shows the captcha as a WebView page loaded from the API server and project path, and feeds that
 * page its setup data and a token by injecting javascript: URLs. Two threads share the view's
 * fields. A background HandlerThread builds the setup JSON and runs TokenRunnable, and a
 * main-looper handler does every loadUrl and listener failure call. Call init, initConfig and
 * initTokenConfig before startToLoad, since the background work reads those fields when it runs.
 * The token reaches the page once both it and the page script are ready, whichever comes last.
 */
package com.dx.mobile.captcha;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.WebView;

import com.dx.mobile.annotation.JXC_CAPTCHA;
import com.dx.mobile.captcha.dx.PromptChromeClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DXCaptchaView extends WebView {
    public static final String TAG = "DXCaptcha";
    public static final String initDXCaptchaDataScriptFormat = "javascript:JSBridge.initDXCaptchaData(%s);";
    public static final String setTokenScriptFormat = "javascript:JSBridge.setToken('%s');";
    public DXCaptchaListener mListener; // 事件派发
    /**
     * Started by innerDXCaptchaView, which then builds mCoreHandler on its looper.
     */
    public HandlerThread mCoreThread = new HandlerThread("DXCaptchaThread"); // 核心线程
    public boolean mIsDestroyed;

    /**
     * Created in innerDXCaptchaView on the background thread's looper. Its messages and runnables
     * all run off the UI thread.
     */
    public CoreHandler mCoreHandler;
    public Handler mUIHandler = new Handler(Looper.getMainLooper()) {

        @JXC_CAPTCHA
        private void innerHandleMessage(Message msg) {
            // Message codes shared with CoreHandler and TokenRunnable: 1 carries the setup
            // JSONObject, 2 reports a load failure, and 3 carries the token string.
            switch (msg.what) {
                case 1:
                    // msg.obj is a JSONObject, and its toString output becomes the literal
                    // argument to JSBridge.initDXCaptchaData in the page.
                    loadUrl(String.format(initDXCaptchaDataScriptFormat, msg.obj));
                    break;
                case 2:
                    mListener.handleEvent(DXCaptchaView.this, DXCaptchaEvent.DXCAPTCHA_LOADFAIL,
                            new HashMap<String, String>());
                    break;
                case 3:
                    loadUrl(String.format(setTokenScriptFormat, msg.obj));
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            innerHandleMessage(msg);
        }

    }; // UI线程Handler

    /**
     * Width in dp, used as the default measured width. The height is always derived from the
     * width, never from the height spec.
     */
    public int mWidth = 300; // 指定DXCaptcha宽度
    public int mLastWidthMode = MeasureSpec.UNSPECIFIED;
    public int mLastHeightMode = MeasureSpec.UNSPECIFIED;

    public String mAppId = null; // DXCaptchaView选项 App id
    public String mLanguage = "cn"; // DXCaptchaView选项 语言
    public String mStyle = "embed"; // DXCaptchaView选项 样式
    public HashMap<String, Object> mCustomConfig = null; // DXCaptchaView定制参数
                                                         // 定制时存放
    public String mToken;
    public String mApiServer = null; // api部署的域名
    /** Used when mApiServer is not set; the real server is the app's to set. */
    public static final String DEFAULT_API_SERVER = "https://captcha.example.com";
    public String mApiProject = "dx-captcha"; // api部署的项目名
    public HashMap<String, String> mTokenConfig = null; // tokenconfig传递的参数

    public boolean mIsJsLoaded; // captcha的js是否加载完成

    public DXCaptchaView(Context context) {
        this(context, null);
    }

    public DXCaptchaView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        innerDXCaptchaView();
    }

    public DXCaptchaView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
        innerDXCaptchaView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DXCaptchaView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
        innerDXCaptchaView();
    }

    public static Context getFixedContext(Context context) {
        // Only API levels 21 and 22 get a fresh configuration context; every other level uses the
        // caller's context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @JXC_CAPTCHA
    private void innerDXCaptchaView() {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new PromptChromeClient());
        // The thread must be started before getLooper is called, because getLooper waits for the
        // looper of a running thread and returns null for one that was never started.
        mCoreThread.start();
        mCoreHandler = new CoreHandler(mCoreThread.getLooper());
    }

    public static final int ORI_HEIGHT = 2;
    public static final int ORI_WIDTH = 3;
    public static final double ORI_SCALE = 1.5;
    public static final int ORI_MULTIPLE = 100;

    @JXC_CAPTCHA
    private void innerOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // With the default of 300 dp at density 3, defaultWidth is 900 px. EXACTLY 1080 gives 1080
        // by 720, AT_MOST 600 gives 600 by 400, and UNSPECIFIED gives 900 by 600. In every case
        // the height is two thirds of the width.
        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidth,
                getResources().getDisplayMetrics());
        int width;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                width = size;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(size, defaultWidth);
                break;
            default:
                width = defaultWidth;
        }
        setMeasuredDimension(width, width * ORI_HEIGHT / ORI_WIDTH);
    }

    /**
     * 初始化配置
     *
     * @param appId
     *            App id
     */
    @JXC_CAPTCHA
    public void init(String appId) {
        mAppId = appId;
    }

    /**
     * 这个方法是为原生定制接口 定制时填入需要传递到js(captcha)的参数
     */
    @JXC_CAPTCHA
    public void initConfig(HashMap<String, Object> config) {
        mCustomConfig = config;
    }

    /**
     * 开始加载captcha
     *
     * @param listener 二次验证函数
     */
    @JXC_CAPTCHA
    public void startToLoad(DXCaptchaListener listener) {
        // Replaces any earlier listener. The token fetch is queued on the background thread before
        // the page loads, so the two proceed in parallel.
        mListener = new DXCaptchaListener.JSBridgeProxyListener(listener);
        initToken();
        String server = mApiServer != null ? mApiServer : DEFAULT_API_SERVER;
        loadUrl(server + "/" + mApiProject + "/index.html");
    }

    /** 销毁captcha */
    @JXC_CAPTCHA
    private void destoryCaptcha() {
        // Clears any pending setup, token and failure work first, so nothing runs against a view
        // that is about to be destroyed.
        mCoreHandler.removeCallbacksAndMessages(null);
        mUIHandler.removeCallbacksAndMessages(null);
        mCoreThread.quit();
    }

    /*
     * 以下为Captcha与底层的通信
     */
    @JXC_CAPTCHA
    public void onCaptchaJsLoaded() {
        // Handles the case where the token arrived before the script. If the token is still
        // pending, TokenRunnable sends it later because it sees this flag set.
        mIsJsLoaded = true;
        if (mToken != null) {
            mUIHandler.obtainMessage(3, mToken).sendToTarget();
        }
    }

    @JXC_CAPTCHA
    private void initToken() {
        if (mTokenConfig == null) {
            mTokenConfig = new HashMap<String, String>();
        }
        // Creates an empty config only when none was set. TokenRunnable reads the field when it
        // runs, not when it is posted.
        mCoreHandler.post(new TokenRunnable(this));
    }

    /* 以下为Captcha与Java交互的的初始化过程 */
    /** 获取需要传递的数据（DXCaptchaData） */
    @JXC_CAPTCHA
    public void initDXCaptchaData() {
        // Building the JSON is moved to the background thread; the result comes back to the UI
        // handler as message 1.
        mCoreHandler.sendEmptyMessage(1);
    }

    @JXC_CAPTCHA
    public void initTokenConfig(HashMap<String, String> config) {
        mTokenConfig = config;
    }

    // 禁止过度滚动
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Together with scrollTo below, this keeps the page pinned at 0,0, so the captcha content
        // never shifts inside the view.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, 0);
    }

    @JXC_CAPTCHA
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mLastWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        mLastHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        innerOnMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void destroy() {
        if (mIsDestroyed) {
            return;
        }
        mIsDestroyed = true;
        // The mIsDestroyed flag makes repeated calls no-ops. The real teardown runs on the main
        // looper 100 ms later, after the handlers are cleared and the thread has quit.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                destoryCaptcha();
                DXCaptchaView.super.destroy();

            }
        }, 100);
    }

    public class CoreHandler extends Handler {
        public CoreHandler(final Looper looper) {
            super(looper);
        }

        @Override
        @JXC_CAPTCHA
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                initDXCaptchaData();
            }
        }

        @JXC_CAPTCHA
        private void initDXCaptchaData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("appId", mAppId);
            datas.put("language", mLanguage);
            datas.put("style", mStyle);
            datas.put("width", mWidth);
            // Custom entries are added after the defaults, so a custom "width" or "appId"
            // overrides the built-in value of the same key.
            if (mCustomConfig != null) {
                datas.putAll(mCustomConfig);
            }
            try {
                mUIHandler.obtainMessage(1, getJSONObjectWithMap(datas)).sendToTarget();
            } catch (JSONException e) {
                sendFailedMsgToUI();
            }
        }

        @JXC_CAPTCHA
        private JSONObject getJSONObjectWithMap(Map<String, Object> datas)
                throws JSONException {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, Object> entry : datas.entrySet()) {
                Object value = entry.getValue();
                // Nested maps become nested JSONObjects recursively. Other values, including
                // lists, are passed to put unchanged.
                if (value instanceof Map) {
                    value = getJSONObjectWithMap((Map<String, Object>) value);
                }
                data.put(entry.getKey(), value);
            }
            return data;
        }

        @JXC_CAPTCHA
        private void sendFailedMsgToUI() {
            mUIHandler.sendEmptyMessage(2);
        }

    }

    public DXCaptchaListener getDXCapthchaListener() {
        return this.mListener;
    }
}
