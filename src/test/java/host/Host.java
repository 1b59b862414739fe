package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.logger.LogManager;
import com.example.unity3d_jpush_demo.UnityPluginActivity;

import games.aoi.bumper.LilithSDKListener;
import games.aoi.bumper.LilithSDKProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The host of the start and of the tests: plays Android (Robolectric), Unity, the game's native code and the person
 * at the screen around the program, and nothing more. Runs inside a Robolectric test environment.
 */
public class Host {
    private static final String DEFAULT_UNITY_CLASS = "games.aoi.bumper.LilithSDKProxy";
    private static final String DEFAULT_NATIVE_CLASS = "com.galnotra.sdk.base.jni.JniBridge";
    private static final long QUIET_TIMEOUT_MS = 20000;
    private static final String PROGRAM_CLASSES =
            "(com\\.galnotra|com\\.galvadex|games\\.aoi|com\\.talvador|altenor|com\\.teldevo|com\\.rennetec|com\\.brinetec|com\\.qq)\\..*";

    private final PrintStream out;
    private final Application app;
    private final List<Screen> screens = new ArrayList<>();
    private SDKRemoteService service;

    /** A launched activity, with who asked for its result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        final Intent intent;
        boolean paused;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public Host(PrintStream out) {
        this.out = out;
        ShadowLog.stream = System.err;
        // the device's Android id, as a device has one, before the app is created (robolectric.properties: lazily)
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "5b2f1c3a9d8e7f60");
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Android's part: both processes joined, the launcher shown, Unity's listener set. */
    public Host start() {
        Stubs.start();
        System.setProperty("lilith.sdk.log_url", "https://127.0.0.1/log/client_log");
        System.setProperty("lilith.sdk.install_url", "https://127.0.0.1/log/app_install");
        // the SDK side's log manager (whose timer task may be scheduled once) starts afresh, as in a new process
        forget(com.galnotra.sdk.logger.LogManager.class, "sInstance");
        SdkCore.getInstance().create(app);
        ComponentName name = new ComponentName(app, SDKRemoteService.class);
        Intent bindIntent = new Intent(app, SDKRemoteService.class);
        service = Robolectric.setupService(SDKRemoteService.class);
        IBinder binder = service.onBind(bindIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<UnityPluginActivity> controller =
                Robolectric.buildActivity(UnityPluginActivity.class, launch).setup();
        screens.add(new Screen(controller, null, -1, launch));
        // the game's native code at its start: JniBridge.start() and onActivityCreated(Unity's activity); then Unity's
        // script, whose LilithSDKProxy takes the customer-service listener (the SDK keeps one) after JniBridge's
        call(java.util.Collections.singletonList("start"), DEFAULT_NATIVE_CLASS, true);
        com.galnotra.sdk.base.jni.JniBridge.onActivityCreated(controller.get());
        LilithSDKProxy.getInstance().setActivity(controller.get());
        LilithSDKProxy.getInstance().setListener(printing(LilithSDKListener.class, "unity"));
        settle();
        return this;
    }

    /**
     * Ends the run as the process's end would: the SDK process's side is destroyed and forgotten, so the next test's
     * app starts with a fresh one (tests in one JVM share the program's statics).
     */
    public void stop() {
        Parts.stop(this);
        SdkCore.getInstance().destroy();
        forget(SdkCore.class, "instance");
        forget(com.galnotra.sdk.RateLimiter.class, "instance");
        forget(LilithSDKProxy.class, "inst");
    }

    /** Clears a singleton, as a new process would have it. */
    private static void forget(Class<?> type, String field) {
        try {
            java.lang.reflect.Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Application app() {
        return app;
    }

    public PrintStream out() {
        return out;
    }

    /** An implementation of a listener interface that prints each call as `PREFIX <- name(args)`. */
    public <T> T printing(Class<T> type, final String prefix) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return "toString".equals(method.getName()) ? prefix : null;
                }
                out.println(prefix + " <- " + method.getName() + "(" + join(args) + ")");
                return null;
            }
        }));
    }

    /** Runs one command line of the script. */
    public void command(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        List<String> words = split(trimmed);
        String verb = words.get(0);
        List<String> args = words.subList(1, words.size());
        try {
            switch (verb) {
                case "unity":
                    call(args, DEFAULT_UNITY_CLASS, false);
                    break;
                case "native":
                    call(args, DEFAULT_NATIVE_CLASS, true);
                    break;
                case "screen":
                    screen();
                    break;
                case "type":
                    type(args.get(0), trimmed.substring(trimmed.indexOf(args.get(0)) + args.get(0).length()).trim());
                    break;
                case "click":
                    click(args.get(0));
                    break;
                case "back":
                    back();
                    break;
                case "rotate":
                    rotate();
                    break;
                default:
                    if (!Parts.command(this, verb, args)) {
                        out.println("error: unknown command " + verb);
                        return;
                    }
            }
        } catch (HostError e) {
            out.println("error: " + e.getMessage());
        }
        settle();
    }

    // ---- Unity and native calls ----

    private void call(List<String> args, String defaultClass, boolean nativeSide) {
        if (args.isEmpty()) {
            throw new HostError("missing method");
        }
        String className = args.get(0).contains(".") ? args.get(0) : defaultClass;
        List<String> rest = args.get(0).contains(".") ? args.subList(1, args.size()) : args;
        if (rest.isEmpty()) {
            throw new HostError("missing method");
        }
        String methodName = rest.get(0);
        List<String> values = rest.subList(1, rest.size());
        try {
            Class<?> type = Class.forName(className);
            Method method = findMethod(type, methodName, values.size(), nativeSide);
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                Method getInstance = type.getMethod("getInstance");
                target = getInstance.invoke(null);
            }
            method.setAccessible(true);
            Object[] converted = convert(method.getParameterTypes(), values);
            Object result = method.invoke(target, converted);
            if (method.getReturnType() != void.class) {
                out.println("=> " + show(result));
            }
        } catch (ClassNotFoundException e) {
            throw new HostError("no class " + className);
        } catch (java.lang.reflect.InvocationTargetException e) {
            out.println("error: " + methodName + " threw " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new HostError(e.toString());
        }
    }

    /** A returned object as the other side reads it: its toString, or its public fields when it has none. */
    private static String show(Object value) throws ReflectiveOperationException {
        if (value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append('{');
        for (java.lang.reflect.Field field : value.getClass().getFields()) {
            Object v = field.get(value);
            sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(field.getName()).append('=')
                    .append(v instanceof byte[] ? new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8) : v);
        }
        return sb.append('}').toString();
    }

    private static Method findMethod(Class<?> type, String name, int argCount, boolean anyAccess) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : anyAccess ? c.getDeclaredMethods() : c.getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == argCount) {
                    return m;
                }
            }
            if (!anyAccess) {
                break;
            }
        }
        throw new HostError("no method " + name + " with " + argCount + " argument(s) in " + type.getName());
    }

    private Object[] convert(Class<?>[] types, List<String> values) {
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String v = values.get(i);
            Class<?> t = types[i];
            if (t == int.class || t == Integer.class) {
                result[i] = Integer.parseInt(v);
            } else if (t == long.class || t == Long.class) {
                result[i] = Long.parseLong(v);
            } else if (t == double.class || t == Double.class) {
                result[i] = Double.parseDouble(v);
            } else if (t == float.class || t == Float.class) {
                result[i] = Float.parseFloat(v);
            } else if (t == boolean.class || t == Boolean.class) {
                result[i] = Boolean.parseBoolean(v);
            } else if (t.isAssignableFrom(Activity.class) && "activity".equals(v)) {
                result[i] = foreground();
            } else if (t == String.class || "null".equals(v) && !t.isPrimitive()) {
                result[i] = "null".equals(v) ? null : v;
            } else if (t == byte[].class) {
                result[i] = "null".equals(v) ? null : v.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            } else if (t == Activity.class && "currentActivity".equals(v)) {
                result[i] = com.unity3d.player.UnityPlayer.currentActivity;
            } else if (t.isInterface() && "proxy".equals(v)) {
                result[i] = printing(t, "unity");
            } else if (t == String[].class) {
                result[i] = "null".equals(v) ? null : v.split(",");
            } else {
                throw new HostError("can't pass " + v + " as " + t.getSimpleName());
            }
        }
        return result;
    }

    // ---- The person at the screen ----

    public Activity foreground() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // a dialog of an activity behind the foreground one is not on top
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == foreground() ? dialog : null;
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private void screen() {
        Activity activity = foreground();
        if (activity == null) {
            out.println("screen: no activity");
            return;
        }
        out.println("screen: " + activity.getClass().getName());
        printViews(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.println("dialog: " + dialog.getClass().getName());
            if (dialog instanceof AlertDialog) {
                org.robolectric.shadows.ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                out.println("  title: " + shadow.getTitle());
                out.println("  message: " + shadow.getMessage());
                printButton((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE, "positive");
                printButton((AlertDialog) dialog, DialogInterface.BUTTON_NEGATIVE, "negative");
                printButton((AlertDialog) dialog, DialogInterface.BUTTON_NEUTRAL, "neutral");
            } else if (dialog.getWindow() != null) {
                printViews(dialog.getWindow().getDecorView(), "  ");
            }
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            out.println("popup: " + popup.getClass().getName());
            printViews(popup.getContentView(), "  ");
        }
    }

    private void printButton(AlertDialog dialog, int which, String name) {
        View button = dialog.getButton(which);
        if (button instanceof TextView && button.getVisibility() == View.VISIBLE) {
            out.println("  " + name + ": " + ((TextView) button).getText());
        }
    }

    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            StringBuilder sb = new StringBuilder(indent).append(idName(view)).append(' ')
                    .append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                sb.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof Checkable) {
                sb.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            }
            out.println(sb);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    private View findView(String idName) {
        Dialog dialog = shownDialog();
        View found = shownPopup() == null ? null : findByName(shownPopup().getContentView(), idName);
        if (found == null && dialog != null && dialog.getWindow() != null) {
            found = findByName(dialog.getWindow().getDecorView(), idName);
        }
        Activity activity = foreground();
        if (found == null && activity != null) {
            found = findByName(activity.getWindow().getDecorView(), idName);
        }
        if (found == null) {
            throw new HostError("no view " + idName);
        }
        return found;
    }

    private View findByName(View view, String idName) {
        if (view.isShown() && (view.getId() != View.NO_ID && view.getId() > 0 && idName.equals(idName(view))
                || view instanceof TextView && idName.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByName(group.getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(String idName, String text) {
        View view = findView(idName);
        if (!(view instanceof TextView)) {
            throw new HostError(idName + " takes no text");
        }
        ((TextView) view).setText(text);
        // typing takes the person a moment: work waiting for the typing to pause (a debounced search) comes due
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private void click(String idName) {
        // the person takes a moment to reach the button
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Dialog dialog = shownDialog();
        if (dialog instanceof AlertDialog && Arrays.asList("positive", "negative", "neutral").contains(idName)) {
            int which = "positive".equals(idName) ? DialogInterface.BUTTON_POSITIVE
                    : "negative".equals(idName) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
            View button = ((AlertDialog) dialog).getButton(which);
            if (button == null || button.getVisibility() != View.VISIBLE) {
                throw new HostError("no " + idName + " button");
            }
            button.performClick();
            return;
        }
        View view = findView(idName);
        // a label is clicked through the button it sits in
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            throw new HostError(idName + " is disabled");
        }
        if (!view.performClick()) {
            view.callOnClick();
        }
    }

    private void back() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        Activity activity = foreground();
        if (activity == null) {
            throw new HostError("no activity");
        }
        activity.onBackPressed();
    }

    /** The device turns: the foreground activity is destroyed and made again, as a configuration change does. */
    private void rotate() {
        Activity top = foreground();
        for (Screen screen : screens) {
            if (screen.controller.get() == top) {
                screen.controller.recreate();
            }
        }
    }

    // ---- Android's part after each command ----

    /** Runs the main looper until background work is quiet, launching and finishing activities as asked. */
    public void settle() {
        long deadline = System.currentTimeMillis() + QUIET_TIMEOUT_MS;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = launchStarted() | closeFinished() | Parts.settle(this);
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || programBusy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            sleep(50);
        }
    }

    /** True while another thread runs the program's own code (a request on the wire, a worker thread). */
    private static boolean programBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().matches(PROGRAM_CLASSES)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean launchStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        // every start is recorded in both lists: the for-result one carries the request code (-1 for a plain start)
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            launch(next.intent, foreground(), next.requestCode);
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity caller, int requestCode) {
        if (Parts.launch(this, intent, caller, requestCode)) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null) {
            out.println("android: no activity for " + intent);
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            pauseForeground();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(new Screen(controller, caller, requestCode, intent));
        } catch (ClassNotFoundException e) {
            out.println("android: no class " + component.getClassName());
        } catch (RuntimeException e) {
            out.println("android: " + component.getShortClassName() + " failed to start: " + e);
            e.printStackTrace();
        }
    }

    private boolean closeFinished() {
        boolean changed = false;
        for (Screen screen : new ArrayList<>(screens)) {
            Activity activity = screen.controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                ShadowActivity shadow = shadowOf(activity);
                (screen.paused ? screen.controller : screen.controller.pause()).stop().destroy();
                screens.remove(screen);
                if (screen.caller != null && screen.requestCode >= 0 && !screen.caller.isDestroyed()) {
                    shadowOf(screen.caller).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                changed = true;
            }
        }
        if (changed) {
            resumeForeground();
        }
        return changed;
    }

    /** As Android does, the activity below a new one is paused, and resumed when it comes back to the front. */
    private void pauseForeground() {
        Activity top = foreground();
        for (Screen screen : screens) {
            if (screen.controller.get() == top && !screen.paused) {
                screen.controller.pause();
                screen.paused = true;
            }
        }
    }

    private void resumeForeground() {
        Activity top = foreground();
        for (Screen screen : screens) {
            if (screen.controller.get() == top && screen.paused) {
                screen.controller.resume();
                screen.paused = false;
            }
        }
    }

    // ---- helpers ----

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(args[i]);
            }
        }
        return sb.toString();
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder current = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (current == null) {
                    current = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (current != null) {
                    words.add(current.toString());
                    current = null;
                }
            } else {
                if (current == null) {
                    current = new StringBuilder();
                }
                current.append(c);
            }
        }
        if (current != null) {
            words.add(current.toString());
        }
        return words;
    }

    /** A script error: reported as one line, and the run goes on. */
    static final class HostError extends RuntimeException {
        HostError(String message) {
            super(message);
        }
    }
}
