package com.melvetro;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.contacts.EnvUtils;
import com.melvetro.activity.StartActivity;
import com.melvetro.cooperation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its launcher does: the manifest's Application, the LAUNCHER
 * activity StartActivity, the services that it starts, its hand-over to SimpleMainActivityV2 and
 * the page load; prints what is shown and run. Run it with the README's start command;
 * -Dlaunch.uri=URI starts it from a deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        String uri = System.getProperty("launch.uri");
        Intent launcher = uri == null || uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // the backend is the stand-in on this machine (README), never the host that the code names
        EnvUtils.setCustomServerUrl(System.getProperty("launch.server",
                "https://127.0.0.1:8443/app/home/index?hybridid=nb_imall"));
        System.out.println("[launch] application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        show(start.get());
        runStartedServices();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        if (next == null) {
            System.out.println("[launch] nothing was started");
            return;
        }
        System.out.println("[launch] started " + next.getComponent().getClassName() + " with " + next.getExtras());
        Activity main = Robolectric.buildActivity(componentClass(next, Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        show(main);
        WebView webView = HyPageDriver.top(main).webView;
        System.out.println("[launch] web view loaded: " + shadowOf(webView).getLastLoadedUrl());
        View tabBar = main.findViewById(R.id.main_bottom_layout);
        System.out.println("[launch] tab bar: " + (tabBar == null ? "absent"
                : tabBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    /**
     * As Android would: each service that the app asked to start is built with its intent and
     * given the start command.
     */
    private static void runStartedServices() {
        Intent service;
        while ((service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(componentClass(service, Service.class), service).create().startCommand(0, 1);
            System.out.println("[launch] ran service " + service.getComponent().getClassName());
        }
    }

    private static <T> Class<? extends T> componentClass(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("[launch] shown: " + activity.getClass().getName());
    }
}
