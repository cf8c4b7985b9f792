/*
 * Hosts a full-screen WebView that loads a game page, showing a retry overlay when the main page
 * fails; the page address comes from an asset config file plus a device id. onCreate hides the
 * navigation bar and inflates the layout by resource name. It then runs initView, initEvent and
 * initData in that order, since the listeners need the views and initData starts the first load.
 * Two static flags, isLoadUrl and isError, are shared by the WebView callbacks, the retry tap and
 * loadGameUrl, and they decide when the overlay appears or goes. On API 23 and up without
 * phone-state access, the first load waits for the permission answer, and the back key asks for
 * confirmation before the activity finishes.
 */
package com.h5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.h5.utils.DeviceTools;
import com.h5.utils.TWebView;
import com.h5.utils.WXProperties;
import com.h5.utils.WXSetting;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";


    private TWebView mWebView;


    private static final int REQUEST_CODE = 98000;
    /**
     * Request code for the phone-state permission; onRequestPermissionsResult starts the game load
     * for it whatever the user answered.
     */
    private static final int REQUEST_CODE_PHONE = 12000;

    /**
     * True from the start of a load made here until onPageFinished; while true, main-frame errors
     * show the overlay. Being static, it is shared by every instance of this class in the process.
     */
    private static boolean isLoadUrl = true;
    /**
     * Set only by showErrorPage and cleared by hideErrorPage or the retry tap; onPageFinished
     * leaves the overlay up while it is true.
     */
    private static boolean isError = false;

    /**
     * Replaced in initData from the config; when the config is missing, initData returns early and
     * nothing is loaded at all.
     */
    private static String GAME_URL = "https://game.example/h5";

    /**
     * rl_status is the error overlay that is shown and hidden; ll_status takes the retry tap.
     */
    private View rl_status, ll_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar(getWindow());
        // The layout and view ids are looked up by name at runtime, so a renamed resource fails
        // only when this code runs, not at build time.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));

        initView();
        initEvent();
        initData();

    }


    private void initView() {
        mWebView = findViewById(getResources().getIdentifier("webview", "id", getPackageName()));

        rl_status = findViewById(getResources().getIdentifier("rl_status", "id", getPackageName()));
        ll_status = findViewById(getResources().getIdentifier("ll_status", "id", getPackageName()));
    }


    private void initEvent() {

        ll_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are reset before reload, so errors from the retried load show the
                // overlay again and a clean finish hides it.
                isError = false;
                isLoadUrl = true;
                mWebView.reload();
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "onReceivedSslError error ===> " + error.getUrl());
                // Any certificate error cancels that request; it is only logged and does not show
                // the overlay.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted URL ===> " + url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
                if (request != null) {
                    Log.e(TAG, "onReceivedError error ===> " + request.getUrl());
                }

                // Only main-frame errors show the overlay, and only during a load started here.
                // After onPageFinished clears isLoadUrl, later errors leave the page visible.
                if (isLoadUrl && (request == null || request.isForMainFrame())) {
                    showErrorPage();
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.e(TAG, "onPageFinished URL ===> " + url);
                // Example: a failed main-frame load calls showErrorPage, which sets isError, so
                // onPageFinished then skips this hide and the overlay stays; after a retry tap
                // clears the flag, a clean load hides it here.
                if (!isError) {
                    hideErrorPage();
                }
                // The next load made here sets it again, in shouldOverrideUrlLoading or
                // loadGameUrl.
                isLoadUrl = false;

            }

            // This String variant is also reached on newer API levels, because the default
            // request-based variant of WebViewClient forwards to it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with either of these two schemes are handed to an external app through
                // ACTION_VIEW; returning true keeps the WebView from loading them itself.
                if (url.startsWith("weixin:") || url.startsWith("alipays:")) { // 如果是微信或支付宝的Scheme协议
                    try {
                        Intent wvIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(wvIntent, 1);

                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles the scheme, so a short toast replaces the
                        // navigation.
                        Toast.makeText(MainActivity.this.getBaseContext(), "请检测是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    Log.e(TAG, "URL2 ===> " + url);
                    // Every other link is loaded in this same WebView and marked as a fresh load,
                    // so its main-frame errors show the overlay.
                    isLoadUrl = true;
                    view.loadUrl(url); // 在当前的webview中跳转到新的url
                    return true;
                }
            }

        });

    }


    private void showErrorPage() {
        // Visibility is changed only when it differs, and after either helper runs isError matches
        // whether the overlay is shown.
        isError = true;
        if (rl_status.getVisibility() != View.VISIBLE) {
            rl_status.setVisibility(View.VISIBLE);
        }
    }

    private void hideErrorPage() {
        isError = false;
        if (rl_status.getVisibility() != View.GONE) {
            rl_status.setVisibility(View.GONE);
        }
    }


    private void initData() {
        WXSetting propertiesData = WXProperties.getInstance().getPropertiesData(getBaseContext());
        // False when the asset file is missing, unreadable or has no entries; then no load is
        // started.
        if (!propertiesData.isSuccessful()) {
            Toast.makeText(getBaseContext(), "缺少配置参数！", Toast.LENGTH_LONG).show();
            return;
        }
        GAME_URL = propertiesData.getString(WXSetting.BASE_GAME_URL) + "?site=" + propertiesData.getString(WXSetting.SITE) + "&aid=" + propertiesData.getString(WXSetting.PLAY800_AID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, the load waits for onRequestPermissionsResult.
            if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                Log.e(TAG, "requestPermissions...");
                // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_PHONE, which
                // loads the game either way.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE);
            } else {
                loadGameUrl();
            }
        } else {
            loadGameUrl();
        }


    }

    private void loadGameUrl() {
        // Set before loadUrl so that a main-frame error from this very load shows the overlay.
        isLoadUrl = true;
        // The device id may come from the IMEI, which needs phone-state access; that is why
        // initData asks for it before the first call.
        String device = DeviceTools.getDeviceId(getBaseContext());
        mWebView.loadUrl(GAME_URL + "&device=" + device);
    }


    /**
     * 隐藏导航条和状态栏
     */
    private void hideNavigationBar(final Window window) {
        // At first only the navigation bar is hidden; the listener below reapplies the full
        // immersive flag set whenever the system UI visibility changes, such as after the user
        // swipes a bar back.
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

                // Sticky immersive keeps the bars hidden after a swipe on API 19 and up; older
                // versions get low-profile mode instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {

            // permissions[i] pairs with grantResults[i]; only the storage entry decides between
            // loading and the toast.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        loadGameUrl();
                    } else {        //用户不同意，向用户展示该权限作用
                        Log.e(TAG, "请允许权限");
                        Toast.makeText(this, "请允许权限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else if (requestCode == REQUEST_CODE_PHONE) {
            // The grant result is not checked here: without phone-state access, getDeviceId falls
            // back to other identifiers, so the game still loads.
            loadGameUrl();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default finish; the dialog below decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCPExitView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void showCPExitView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示");
        builder.setMessage("是否退出游戏？");
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button finishes the activity; the negative button just lets the dialog
                // close.
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }


}
