package com.branezo.yome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start (README): the backend replacement on a loopback port, then the manifest's launcher screen
 * as Android starts it; after the splash delay it prints the screen that came up and writes its PNG
 * (system property start.png, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startBackend();
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Host.app().startActivity(launcher);
        Activity splash = Host.next();
        System.out.println("Started " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity screen = Host.next();
        String png = System.getProperty("start.png", "target/screen.png");
        Host.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
    }
}
