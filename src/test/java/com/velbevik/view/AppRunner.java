package com.velbevik.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.openweathermap.WeatherService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs the app in Robolectric as the system would: starts an activity, follows every activity the
 * app starts and every result it hands back, runs every service the app starts (each start through
 * the service's own onStartCommand, one live instance per service class, destroyed once it stopped
 * itself for its last start) and lets the main looper, the local broadcasts and the background work
 * settle in between.
 */
public final class AppRunner {

    /** Live services by class, with the id of their last start. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Every live class has an entry here too. An entry outlives its service and is overwritten by
     * the next start.
     */
    private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
    /**
     * This counter is shared by every service, so start ids only grow. A stopSelf for an earlier
     * start can never equal the last one.
     */
    private int startIds;
    /** The screens started, in order. */
    public final List<Class<?>> started = new ArrayList<>();

    /** Storage as on a device with free space: Robolectric's StatFs reports 0 bytes for unknown paths. */
    public static void registerStorage() {
        // 4 KB blocks: 16 GB in all, 10 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 2621440, 2621440);
        // 4,194,304 blocks × 4,096 B = 16 GiB in all, and 2,621,440 × 4,096 B = 10 GiB. The same
        // count is given as free and as available, so no space is reserved.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2621440, 2621440);
    }

    /**
     * Starts the weather service stand-in on a free local port and makes it the JVM's HTTP proxy, so the
     * app's weather requests reach it with their own URLs; closing stops it and drops the proxy.
     */
    public static AutoCloseable startWeatherService() throws Exception {
        com.sun.net.httpserver.HttpServer server = WeatherService.start();
        // These properties apply to the whole JVM and only steer plain http URLs. An https request
        // would go past the server.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The proxy is cleared before the server stops. stop(0) does not wait for running
        // exchanges.
        return () -> {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        };
    }

    /** Starts the intent's activity and follows the app until no more activity is started; returns the screen it rests on. */
    public Activity run(Intent first) throws Exception {
        Deque<Activity> stack = new ArrayDeque<>();
        Intent next = first;
        Activity top = null;
        // The run takes at most 30 steps, so screens that keep starting each other still end. The
        // screen then on top is returned.
        for (int step = 0; step < 30; step++) {
            if (next != null) {
                // The intent must name its component, because the screen is found by class name
                // and not through intent filters.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("START " + type.getSimpleName());
                started.add(type);
                // setup() takes the activity through create, start, resume and visible before
                // anything settles.
                top = Robolectric.buildActivity(type, next).setup().get();
                stack.push(top);
            }
            settle();
            ShadowActivity shadow = shadowOf(top);
            next = shadow.getNextStartedActivity();
            // Only a screen that finished without starting another hands its result down. The
            // bottom screen is never popped.
            if (next == null && top.isFinishing() && stack.size() > 1) {
                stack.pop();
                Activity caller = stack.peek();
                // When the caller made a request, its intent goes with the result; otherwise the
                // finished screen's own intent is used.
                ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
                System.out.println("RESULT " + shadow.getResultCode() + " to " + caller.getClass().getSimpleName());
                shadowOf(caller).receiveResult(asked != null ? asked.intent : top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                top = caller;
                settle();
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next == null) {
                // a screen may move on by itself after a while, as the ad before the guide does
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                settle();
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next == null) {
                return top;
            }
        }
        return top;
    }

    /** Idles the main looper and runs the started services until nothing has happened for a while. */
    void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each settle is bounded by 120 s of wall time, whatever the services do.
        long deadline = System.currentTimeMillis() + 120000;
        int quiet = 0;
        // The loop ends after 25 quiet rounds of about 20 ms, some 500 ms with nothing started or
        // destroyed. While any service is live, no round counts as quiet, so only the deadline
        // ends the loop.
        while (quiet < 25 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                start(started);
                quiet = 0;
            } else if (reapServices()) {
                quiet = 0;
            } else if (services.isEmpty()) {
                quiet++;
            }
            // Real time passes here so that background threads can post their work to the main
            // looper.
            Thread.sleep(20);
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // There is one instance per class: a repeated start reuses it and only runs onStartCommand
        // again.
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        // Ids run 1, 2, 3 … across all services. The latest id per class tells reapServices when
        // the service has stopped for its last start.
        int id = ++startIds;
        lastStartId.put(type, id);
        System.out.println("SERVICE " + type.getSimpleName() + " action " + intent.getIntExtra("action", -1));
        // Flags 0 mean a plain start, neither redelivered nor retried.
        controller.withIntent(intent).startCommand(0, id);
    }

    /** Destroys the services that stopped themselves for their last start; true when one was destroyed. */
    private boolean reapServices() {
        boolean reaped = false;
        // The keys are copied first, since removing from the map while iterating its key set would
        // throw ConcurrentModificationException.
        for (Class<?> type : services.keySet().toArray(new Class<?>[0])) {
            ServiceController<? extends Service> controller = services.get(type);
            // A stopSelf for an older start leaves the service running.
            if (shadowOf(controller.get()).getStopSelfId() == lastStartId.get(type)) {
                controller.destroy();
                services.remove(type);
                reaped = true;
            }
        }
        return reaped;
    }

    /** The visible text of a view tree, one text view a line. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE hides its whole subtree, so none of its text is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts give no line. Lines follow child order, which callers rely on when they
        // compare positions in the text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window into a PNG file, once its animations (the pictures' fade-in) have run their time. */
    static void savePicture(Activity screen, String file) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap rejects a width or height of
        // 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
