package com.pelvero.jz3d;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android system and the player for the start command and the tests: launches the activities
 * that the app starts (Robolectric only records them), hands results back to the activity that asked,
 * runs the main looper and the clock, and finds, taps and fills views by their id names.
 */
public class ScreenDriver {

    /** An activity on the stack, with who started it for a result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Activity requester, int requestCode, Intent intent) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private int toastsSeen = 0;

    public <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        stack.add(new Screen(controller, null, -1, null));
        settle();
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Lines of what happened since the last call: started activities, intents to outside apps, toasts. */
    public List<String> drainLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }

    /** Runs the main looper and advances the clock by steps of 100 ms until nothing more happens for 2 s. */
    public void settle() {
        settle(Duration.ofSeconds(6));
    }

    public void settle(Duration fakeTime) {
        long steps = fakeTime.toMillis() / 100;
        int quiet = 0;
        for (long i = 0; i < steps && quiet < 20; i++) {
            step();
            quiet = followActivities() ? 0 : quiet + 1;
        }
        collectToasts();
    }

    /** Lets time pass on the simulated and the real clock alike, as on a phone: the SDKs' locks read the real clock. */
    public void pass(Duration time) {
        long start = System.nanoTime();
        for (long i = 1; i <= time.toMillis() / 100; i++) {
            step();
            followActivities();
            sleep(start + i * 100_000_000L - System.nanoTime());
        }
        collectToasts();
    }

    /** One step of 100 ms on the main looper, once the work in flight off the main thread has ended. */
    private void step() {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (workInFlight() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(1_000_000L);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Whether work off the main thread is still running: an OkHttp call (its thread bears the URL while it
     * runs, up to the callback), an Rx io job, or a thread that the app started itself.
     */
    private static boolean workInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http")
                    || (name.startsWith("RxCachedThreadScheduler") && thread.getState() == Thread.State.RUNNABLE)
                    || (name.matches("Thread-\\d+") && !thread.isDaemon())) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long nanos) {
        if (nanos <= 0) {
            return;
        }
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean followActivities() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            int requestCode = -1;
            Activity requester = top();
            if (requester != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(requester).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    shadowOf(requester).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                log.add("[intent] " + intent.getAction() + " " + intent.getDataString());
                continue;
            }
            if (requester != null) {
                stack.get(stack.size() - 1).controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(new Screen(controller, requester, requestCode, intent));
            log.add("[screen] " + cls.getSimpleName());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            screen.controller.pause().stop().destroy();
            log.add("[closed] " + activity.getClass().getSimpleName());
            if (screen.requestCode >= 0 && screen.requester != null && !screen.requester.isDestroyed()) {
                ShadowActivity shadow = shadowOf(activity);
                // By the request code it was started with: receiveResult looks the code up by an intent
                // equal to this one, which a later start of the same screen has overwritten.
                shadowOf(screen.requester).internalCallDispatchActivityResult(null, screen.requestCode,
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.resume();
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void collectToasts() {
        int shown = ShadowToast.shownToastCount();
        if (shown > toastsSeen) {
            toastsSeen = shown;
            log.add("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Views added to the window manager (dialogs, popups, float windows), oldest first. */
    public List<View> windowViews() {
        Activity top = top();
        if (top == null) {
            return new ArrayList<>();
        }
        ShadowWindowManagerImpl shadowWm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(top.getWindowManager());
        return new ArrayList<>(shadowWm.getViews());
    }

    /** Window roots, top first: shown views added to the window manager, then the top activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<View> added = windowViews();
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).isShown()) {
                roots.add(added.get(i));
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The index-th visible view with that id name (app package first, then android), searching the roots top first. */
    public View find(String idName, int index) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : roots()) {
            List<View> found = new ArrayList<>();
            collect(root, id, idName, found);
            if (found.size() > index) {
                return found.get(index);
            }
        }
        return null;
    }

    public View find(String idName) {
        return find(idName, 0);
    }

    private static void collect(View view, int id, String tag, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((id != 0 && view.getId() == id) || tag.equals(view.getTag())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, tag, found);
            }
        }
    }

    public boolean tap(String idName, int index) {
        View view = find(idName, index);
        if (view == null) {
            return false;
        }
        if (!view.performClick() && !view.isClickable() && !touch(view)) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        settle();
        return true;
    }

    /** A short press and release on the middle of a view, through its window, for views that react to touches instead of clicks. */
    private static boolean touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        view = view.getRootView();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = view.dispatchTouchEvent(down);
        handled |= view.dispatchTouchEvent(up);
        return handled;
    }

    public boolean tap(String idName) {
        return tap(idName, 0);
    }

    public boolean type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            return false;
        }
        ((EditText) view).setText(text);
        settle();
        return true;
    }

    /** The player switches to another app (a browser) and comes back: the top activity stops and restarts. */
    public void returnToApp() {
        stack.get(stack.size() - 1).controller.pause().stop().restart().start().resume();
        settle();
    }

    public void back() {
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
        settle();
    }

    /** The visible texts of the window on top: "id: text" for text views, "[id]" for clickable views without text. */
    public List<String> screenTexts() {
        List<String> lines = new ArrayList<>();
        List<View> roots = roots();
        if (!roots.isEmpty()) {
            describe(roots.get(0), lines);
        }
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idName(view);
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String hint = view instanceof EditText && ((EditText) view).getHint() != null ? " (" + ((EditText) view).getHint() + ")" : "";
            lines.add((name == null ? "" : name + ": ") + text + hint);
        } else if (view.isClickable() && name != null) {
            lines.add("[" + name + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        }
    }

    private static String idName(View view) {
        if (view.getTag() instanceof String) {
            return (String) view.getTag();
        }
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
