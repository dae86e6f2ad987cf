package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.branezo.yome.background.Config;
import com.firebase.client.Firebase;
import com.firebase.client.core.RepoManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * The host's part under Robolectric: the backend replacement, the main looper, the screens that the
 * app starts and the pushes that GCM delivers.
 */
public final class Host {

    private Host() {
    }

    /** A fresh backend replacement on a loopback port, with Config.URL pointed at it, and no earlier test's state. */
    public static void startBackend() throws Exception {
        forgetEarlierTests();
        Backend.stop();
        Config.URL = Backend.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: requests, Firebase and tasks answer on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Android's part of startActivity: creates and shows the screen that the app started last. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T next(Class<T> type) throws ClassNotFoundException {
        Activity activity = next();
        assertEquals(type, activity.getClass());
        return type.cast(activity);
    }

    /** Delivers the pushes the backend queued for a device, as GCM does: through GcmService. */
    public static int deliverPushes(String deviceToken) {
        int count = Backend.deliverPushes(app(), deviceToken);
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(GcmService.class, intent).create().startCommand(0, 1);
        }
        return count;
    }

    /** Posts an action to the backend as another user's device would, and returns its reply. */
    public static JSONObject post(String action, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL + action).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Writes what the screen shows as a PNG (Robolectric's native graphics). */
    public static void screenshot(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Forgets the static state earlier tests leave that Robolectric does not reset: the Firebase
     * client's databases, where the screens of earlier tests still listen (and would answer this
     * test's writes), and the support library's snackbar queue, where a snackbar whose timeout went
     * with an earlier test's looper keeps later snackbars from showing, and its local broadcasts,
     * which earlier tests' screens still receive through the first test's application. Firebase
     * gets this test's context, which the backend replacement's writes need before any screen sets it.
     */
    public static void forgetEarlierTests() throws Exception {
        Field instance = RepoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field reposField = RepoManager.class.getDeclaredField("repos");
        reposField.setAccessible(true);
        Map<?, ?> repos = (Map<?, ?>) reposField.get(instance.get(null));
        synchronized (repos) {
            repos.clear();
        }
        Firebase.setAndroidContext(app());
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Field broadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }
}
