package com.h5;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.h5.utils.TWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (`mvn -q test -Dtest=Launch`): creates App and MainActivity,
 * answers the phone-state request as a user would, and prints what the WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(12000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        TWebView webView = activity.findViewById(activity.getResources().getIdentifier("webview", "id", "com.h5"));
        View status = activity.findViewById(activity.getResources().getIdentifier("rl_status", "id", "com.h5"));
        System.out.println("game url: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("retry overlay: " + (status.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
