/*
 * Drives MainActivity under Robolectric and checks what it does to its TWebView, its retry overlay
 * and its dialogs. Each test builds a fresh activity with start(), then usually grants the
 * phone-state request with answerPhone(), because the game page is loaded only after a permission
 * answer. The WebViewClient that the activity installed is taken from the WebView's shadow, and
 * its callbacks are called by hand to simulate load errors, link clicks and certificate failures.
 */
package com.h5;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.h5.utils.TWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected game address up to the empty device parameter; the activity appends the stored
     * device id, as the first test checks.
     */
    private static final String GAME = "https://game.example/h5/index.html?site=1001&aid=2002&device=";

    private MainActivity activity;
    private TWebView webView;
    private View status;

    /**
     * setup() runs create, start and resume, so the views exist and can be looked up by resource
     * name.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(id("webview"));
        status = activity.findViewById(id("rl_status"));
    }

    /**
     * Reports a grant for READ_PHONE_STATE under request code 12000, as a user tapping allow
     * would; this answer is what starts the first load.
     */
    private void answerPhone() {
        activity.onRequestPermissionsResult(12000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Null until the WebView has been asked to load something.
     */
    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsGameUrlWithDeviceIdOnlyAfterPhoneAnswer() {
        start();
        // Nothing is loaded before the permission answer.
        assertNull(loaded());
        answerPhone();
        // The id is read from the same preferences file and key that DeviceTools.getDeviceId
        // writes, so the full URL can be predicted exactly.
        String device = activity.getSharedPreferences("device_id.xml", 0).getString("device_id_new", null);
        assertEquals(GAME + device, loaded());
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void failedLoadShowsOverlayUntilRetryFinishesCleanly() {
        start();
        answerPhone();
        // A one-element array lets the anonymous request switch from sub-resource to main frame
        // without being rebuilt.
        final boolean[] mainFrame = {false};
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://game.example/h5/index.html"); }
            public boolean isForMainFrame() { return mainFrame[0]; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };

        // An error for a sub-resource is ignored; only a main-frame error shows the overlay.
        client().onReceivedError(webView, request, error);
        assertEquals(View.GONE, status.getVisibility());
        mainFrame[0] = true;
        client().onReceivedError(webView, request, error);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Finishing the failed page does not hide the overlay; only a finish after the retry click
        // does.
        client().onPageFinished(webView, loaded());
        assertEquals(View.VISIBLE, status.getVisibility());

        // Tapping the overlay's inner layout reloads the WebView exactly once.
        activity.findViewById(id("ll_status")).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client().onPageFinished(webView, loaded());
        assertEquals(View.GONE, status.getVisibility());

        // Once a retry has finished cleanly, a further main-frame error leaves the overlay hidden.
        client().onReceivedError(webView, request, error);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void payLinksGoToTheirAppsAndOtherLinksStayInTheWebView() {
        start();
        answerPhone();
        String game = loaded();
        // Both payment schemes must be consumed, handed to the system as ACTION_VIEW intents
        // carrying the link, and never loaded into the WebView.
        for (String link : new String[]{"weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp?x=1"}) {
            assertTrue(client().shouldOverrideUrlLoading(webView, link));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
            assertEquals(game, loaded());
        }

        // With checkActivities on, Robolectric's startActivity throws when no activity matches the
        // intent, so the activity has to fall back to the toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=2"));
        assertEquals("请检测是否安装客户端", ShadowToast.getTextOfLatestToast());

        // Ordinary links are also consumed, but they are loaded in the same WebView rather than
        // sent elsewhere.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://game.example/h5/next.html"));
        assertEquals("https://game.example/h5/next.html", loaded());
    }

    @Test
    public void certificateErrorCancelsTheLoad() {
        start();
        answerPhone();
        final boolean[] cancelled = {false};
        // The subclass records cancel(), so the assertion fails if the activity proceeds or
        // ignores the error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        client().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://game.example/h5"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void backAsksBeforeLeaving() {
        start();
        answerPhone();
        // Keys other than back are not consumed and open no dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog dialog = pressBack();
        assertEquals("系统提示", shadowOf(dialog).getTitle());
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_NEGATIVE, "取消");
        assertFalse(activity.isFinishing());

        click(pressBack(), DialogInterface.BUTTON_POSITIVE, "退出游戏");
        assertTrue(activity.isFinishing());
    }

    private AlertDialog pressBack() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Checks the button label, clicks it, then idles the main looper so the dialog's click
     * handler, which is delivered through a message, runs before the next assertion.
     */
    private void click(AlertDialog dialog, int which, String text) {
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void storageAnswerLoadsWhenGrantedAndAsksWhenDenied() {
        start();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A storage denial shows a toast and loads nothing; a later grant for the same request
        // code starts the load.
        activity.onRequestPermissionsResult(98000, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许权限", ShadowToast.getTextOfLatestToast());
        assertNull(loaded());

        activity.onRequestPermissionsResult(98000, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(loaded().startsWith(GAME));
    }
}
