package ru.priridex.cesar.home.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone and its system do for the app under Robolectric: the server stand-in on this machine,
 * the launcher, starting the activities the app asks for, running the work its job services enqueue,
 * and the main looper's time.
 */
public final class Host {

    /** The port of the app's setting {@code server_url} (the build's standin.port). */
    public static final int PORT = Integer.getInteger("standin.port", 18089);
    private static final long TIMEOUT_MILLIS = 20_000;

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private Host() {
    }

    /** The server stand-in, started once for the whole JVM. */
    public static StandInServer server() {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(StandInServer.class.getName());
            if (running == null) {
                try {
                    running = StandInServer.start(PORT);
                } catch (Exception e) {
                    throw new IllegalStateException("the server stand-in can't start on port " + PORT, e);
                }
                System.getProperties().put(StandInServer.class.getName(), running);
            }
            return (StandInServer) running;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts one of the launcher activities the manifest declares, as a phone's launcher does. */
    public static Activity launch(String activityName) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        for (ResolveInfo found : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (found.activityInfo.name.equals(activityName)) {
                main.setComponent(new ComponentName(app(), activityName));
                return start(main);
            }
        }
        throw new AssertionError(activityName + " is not a launcher activity of the manifest");
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app asks for an activity of this type, then starts it. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] asked = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    asked[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return type.cast(start(asked[0]));
    }

    /** Closes every activity started in this test that is still open, as the end of its process does. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : started) {
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                if (!controller.get().isDestroyed()) {
                    try {
                        step.run();
                    } catch (RuntimeException e) {
                        // a screen already paused or stopped goes on to the next step
                    }
                }
            }
        }
        started.clear();
        idle();
        // the process ends with its job threads: none of them reaches the next test's process
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("job ")) {
                try {
                    thread.join(TIMEOUT_MILLIS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // ... and with its HTTP calls: no answer reaches the next test's process
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (Thread.getAllStackTraces().values().stream().anyMatch(Host::inHttpCall) && System.currentTimeMillis() < end) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
    }

    private static boolean inHttpCall(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().endsWith("RealCall") && frame.getMethodName().startsWith("getResponseWithInterceptorChain")) {
                return true;
            }
        }
        return false;
    }

    /** The view under root that shows this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock go on by this time, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper and runs queued job work until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            idle();
            runJobs();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the work the app's JobIntentServices enqueued, each on its own worker thread as the system does. */
    public static void runJobs() {
        Object[] entry;
        while ((entry = HostJobScheduler.next()) != null) {
            Intent work = HostJobScheduler.intent(entry);
            try {
                Class<? extends Service> type = Class.forName(HostJobScheduler.component(entry).getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(type).create().get();
                Method handle = findOnHandleWork(type);
                handle.setAccessible(true);
                new Thread(() -> {
                    try {
                        handle.invoke(service, work);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }, "job " + type.getSimpleName()).start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + ".onHandleWork");
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
