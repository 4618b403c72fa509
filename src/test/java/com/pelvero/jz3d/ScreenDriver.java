package com.pelvero.jz3d;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.billing.GooglePayManager;
import com.common.lib.billing.OrderManager;
import com.common.lib.eightdroughtwidget.EightdRoughtFloatWindowSmallView;
import com.common.lib.eightdroughtwidget.EightdRoughtloatWindowBigView;
import com.common.lib.eightdroughtwidget.FloatWindowManager;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtRoundWindowManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelvero.jz3d.camera.CameraManager;
import com.pelvero.jz3d.notice.NoticeUtil;
import com.pelvero.jz3d.sensor.SensorHelper;
import com.pelvero.jz3d.voice.VoiceManager;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.action.ExitAction;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.configuration.LoginClsConfiguration;
import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.database.DaoHelper;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.db.EventDao;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.googlesocial.action.GoogleSocialAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.PayManager;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.RxUtil;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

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
        Activity requester;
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
    private final List<Notification> notificationsSeen = new ArrayList<>();
    /** The other app on top of this one (camera, picker, browser, or the home screen), with who asked it for a result. */
    private Screen outside;
    private final List<ShadowActivity.PermissionsRequest> answeredPermissions = new ArrayList<>();
    /** Permissions the player denied with "don't ask again": the system denies them at once from then on. */
    private final Set<String> neverAsk = new HashSet<>();
    /** The lines of each window on top at the last step, so that texts print as they appear. */
    private Map<View, List<String>> shownTexts = new HashMap<>();
    /** Whether the app called System.exit (see catchExits). */
    private volatile boolean exited;

    public ScreenDriver() {
        setUpPhone();
    }

    /**
     * The phone as it comes: an Android id (which Settings.System hands on from Settings.Secure), external
     * storage with this machine's free space, motion sensors, and a browser for http(s) links.
     */
    private static void setUpPhone() {
        Application app = RuntimeEnvironment.getApplication();
        String androidId = String.format("%016x", new SecureRandom().nextLong());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        File data = Environment.getDataDirectory();
        File disk = new File(System.getProperty("java.io.tmpdir"));
        ShadowStatFs.registerStats(data, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        // the player touches the screen: no view takes focus that a touch would not give it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
    }

    /** The files the phone's picker hands out (content://AUTHORITY/PATH): their names and types; pick gives their bytes. */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.android.providers.media.picker";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        stack.add(new Screen(controller, null, -1, null));
        settle();
        return controller.get();
    }

    /** The live activity of that class nearest the top of the stack, or null. */
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).controller.get())) {
                return cls.cast(stack.get(i).controller.get());
            }
        }
        return null;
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
            watchTexts();
        }
        collectToasts();
    }

    /**
     * Lets time pass on the simulated and the real clock alike, as on a phone: the SDKs' locks read the real
     * clock. Whether screens opened or closed meanwhile.
     */
    public boolean pass(Duration time) {
        long start = System.nanoTime();
        boolean changed = false;
        for (long i = 1; i <= time.toMillis() / 100; i++) {
            step();
            changed |= followActivities();
            watchTexts();
            sleep(start + i * 100_000_000L - System.nanoTime());
        }
        collectToasts();
        return changed;
    }

    /** One step of 100 ms on the main looper, once the work in flight off the main thread has ended. */
    private void step() {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (workInFlight() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(1_000_000L);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fireDueAlarms();
    }

    /**
     * Texts that appear on the windows on top, as a phone shows them for a moment: new lines of a window
     * already shown, and every line of a new dialog or small window (a new screen is logged as such).
     */
    private void watchTexts() {
        Map<View, List<String>> now = new HashMap<>();
        for (View root : outside == null ? roots() : new ArrayList<View>()) {
            List<String> lines = new ArrayList<>();
            describe(root, lines);
            now.put(root, lines);
            List<String> before = shownTexts.get(root);
            if (before == null && root == top().getWindow().getDecorView()) {
                continue;
            }
            for (String line : lines) {
                if ((before == null || !before.contains(line)) && !line.startsWith("[")) {
                    log.add("[shown] " + line);
                }
            }
        }
        shownTexts = now;
    }

    /** Alarms fall due by the clock of their type: the wall clock for RTC alarms, the time since boot for the others. */
    private static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /**
     * Whether work off the main thread is still running: an OkHttp call (its thread bears the URL while it
     * runs, up to the callback), or an Rx io job or a thread that the app started itself, while it runs
     * rather than sleeps or waits (a countdown thread sleeps between its ticks).
     */
    private static boolean workInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            boolean worker = name.startsWith("RxCachedThreadScheduler") || (name.matches("Thread-\\d+") && !thread.isDaemon());
            if (name.startsWith("OkHttp http") || (worker && thread.getState() == Thread.State.RUNNABLE)) {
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
            Activity requester = null;
            ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) {
                shadowOf(top()).getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
                // The result goes to the activity that asked, as on Android: the one whose
                // startActivityForResult set its mStartedActivity flag (Robolectric's list of
                // started activities is shared and keeps no caller).
                for (int i = stack.size() - 1; i >= 0 && requester == null; i--) {
                    Activity activity = stack.get(i).controller.get();
                    if (ReflectionHelpers.<Boolean>getField(activity, "mStartedActivity")) {
                        ReflectionHelpers.setField(activity, "mStartedActivity", false);
                        requester = activity;
                    }
                }
                requester = requester == null ? top() : requester;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // the system's permission dialog: the player answers it with answerPermissions; what the
                // player denied for good the system denies at once
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                log.add("[permission request] " + String.join(" ", names));
                if (neverAsk.containsAll(Arrays.asList(names))) {
                    log.add("[permission denied] " + String.join(" ", names));
                    answerRequest("never");
                }
                continue;
            }
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                log.add("[intent] " + describe(shown));
                leave(new Screen(null, requester, requestCode, intent));
                continue;
            }
            if (!stack.isEmpty()) {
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

    private static String describe(Intent intent) {
        return intent.getAction() + " " + intent.getDataString();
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
        List<Notification> notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        for (Notification notification : notifications) {
            if (!notificationsSeen.contains(notification)) {
                log.add("[notification] " + notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        notificationsSeen.clear();
        notificationsSeen.addAll(notifications);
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

    /**
     * Window roots, top first: the shown windows of the top activity (dialogs, popups) and the system
     * overlays over all apps (float windows), then the top activity.
     */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<View> added = windowViews();
        Activity top = top();
        for (int i = added.size() - 1; i >= 0; i--) {
            View view = added.get(i);
            boolean overlay = view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            if (view.isShown() && (overlay || activityOf(view.getContext()) == top) && view != top.getWindow().getDecorView()) {
                roots.add(view);
            }
        }
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The index-th visible view with that id name (app package first, then android), searching the roots top
     * first; when none has it, the index-th visible view showing that text.
     */
    public View find(String idName, int index) {
        Application app = RuntimeEnvironment.getApplication();
        int appId = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        int id = appId != 0 ? appId : app.getResources().getIdentifier(idName, "id", "android");
        View view = find((v) -> (id != 0 && v.getId() == id) || idName.equals(v.getTag()), index);
        return view != null ? view : find((v) -> v instanceof TextView && idName.contentEquals(((TextView) v).getText()), index);
    }

    private View find(Predicate<View> match, int index) {
        if (top() == null) {
            return null;
        }
        for (View root : roots()) {
            List<View> found = new ArrayList<>();
            collect(root, match, found);
            if (found.size() > index) {
                return found.get(index);
            }
            if (!found.isEmpty()) {
                return furtherInList(found.get(found.size() - 1), index - found.size() + 1, match);
            }
        }
        return null;
    }

    /** The view with that id in the row that lies so many rows after the row of the given view, scrolling its list there. */
    private static View furtherInList(View view, int rows, Predicate<View> match) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) row.getParent();
            int position = list.getChildAdapterPosition(row) + rows;
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            row = holder == null ? null : holder.itemView;
        } else if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row) + rows;
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        } else {
            return null;
        }
        List<View> found = new ArrayList<>();
        if (row != null) {
            collect(row, match, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public View find(String idName) {
        return find(idName, 0);
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, found);
            }
        }
    }

    public boolean tap(String idName, int index) {
        View view = find(idName, index);
        if (view == null) {
            return false;
        }
        tap(view);
        return true;
    }

    /** The player taps the view; a disabled view ignores it. */
    public void tap(View view) {
        if (!view.isEnabled()) {
            return;
        }
        if (!view.performClick() && !view.isClickable() && !touch(view)) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        settle();
    }

    /** The player drags the view's content by dy pixels (down when positive, toward a list's top) and lets go. */
    public void scroll(View view, int dy) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 20;
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 5f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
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

    /** Another app comes on top (the home screen when nothing asked for one): the top activity stops. */
    private void leave(Screen other) {
        if (outside == null && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        outside = other;
    }

    /** The player goes to the home screen. */
    public void home() {
        leave(new Screen(null, null, -1, null));
        settle();
    }

    /** The game's and the Velvonex SDK's singletons, caches and settings whose static reference fields all reset with the process. */
    private static final Class<?>[] SINGLETONS = {UserSystemImpl.class, NoticeUtil.class, CameraManager.class, VoiceManager.class,
            SensorHelper.class, GYPermissionHelper.class, OrderManager.class, GooglePayManager.class, VelvonexSDK.class,
            AccountAction.class, PayAction.class, ExitAction.class, FacebookSocialAction.class, GoogleSocialAction.class,
            AccountManager.class, PayManager.class, ActionClassConfiguration.class, PayConfiguration.class,
            LoginClsConfiguration.class, CoreConfig.class, InternationalConfig.class, DeviceInfo.class, SdkInfo.class,
            EventObservable.class, ObserverManager.class, DaoHelper.class, DbHelper.class, ObservableHelper.class,
            EventDao.class, RxUtil.class, CacheUtil.class, ToastUtil.class, DialogHelper.class, SPUtil.class};

    /** What a new app process starts without: the singletons, the float and gift windows kept in statics, the SDK's data. */
    public static void resetAppStatics() {
        for (Class<?> cls : SINGLETONS) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        for (String name : new String[]{"smallView", "bigView", "hideView", "layoutParams", "windowManager"}) {
            ReflectionHelpers.setStaticField(FloatWindowManager.class, name, null);
            ReflectionHelpers.setStaticField(EightdRoughtRoundWindowManager.class, name, null);
        }
        ReflectionHelpers.setStaticField(EightdRoughtRoundWindowManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EightdRoughtRoundWindowManager.class, "isStarted", false);
        EightdRoughtRoundWindowManager.isFirstShow = true;
        EightdRoughtRoundWindowManager.isLaunched = false;
        EightdRoughtRoundWindowManager.viewState = 0;
        EightdRoughtFloatWindowSmallView.animating = false;
        EightdRoughtloatWindowBigView.showing = false;
        ReflectionHelpers.<List<?>>getStaticField(LoadingDialogManager.class, "dialogs").clear();
        ReflectionHelpers.<List<?>>getStaticField(LoadingDialogManager.class, "progressViews").clear();
        OrderManager.supplementIndex = 0;
        ReflectionHelpers.setStaticField(BaseCommonApi.class, "billingClient", null);
        DataStore.getInstance().clearData();
        GYBaseActivity.sdkApi = null;
    }

    /**
     * The app's process ends (it exits, or the player swipes it away): its activities go without their
     * callbacks, the receivers it registered and the work queued on its main thread with them, and its static
     * state resets; its files, preferences and databases stay, as do the alarms it set and the receivers its
     * manifest declares.
     */
    public void endProcess() {
        Application app = RuntimeEnvironment.getApplication();
        stack.clear();
        outside = null;
        Set<String> declared = new HashSet<>();
        try {
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                declared.add(info.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (!declared.contains(receiver.broadcastReceiver.getClass().getName())) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        resetAppStatics();
        log.add("[process] ended");
    }

    /**
     * From now on System.exit ends the app's process rather than this JVM: it throws a SecurityException,
     * and endProcessIfExited then ends the process. Gives the security manager before, to put back.
     */
    public SecurityManager catchExits() {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("exit " + status);
            }
        });
        return before;
    }

    /** Ends the app's process if it called System.exit since; whether it did. */
    public boolean endProcessIfExited() {
        if (!exited) {
            return false;
        }
        exited = false;
        endProcess();
        return true;
    }

    /** The settings app clears the app's data: the process ends, and its files, preferences and databases go; the Android id stays. */
    public void clearData() {
        endProcess();
        Application app = RuntimeEnvironment.getApplication();
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            // the preferences are cached in memory as well as written to their file
            app.getSharedPreferences(name.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        for (File dir : new File[]{app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null), app.getExternalCacheDir()}) {
            deleteContents(dir);
        }
        log.add("[phone] app data cleared");
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /** The player comes back from the other app (or the home screen), which answers what it was asked with that result. */
    public void comeBack(int resultCode, Intent data) {
        Screen other = outside;
        outside = null;
        if (other == null) {
            return;
        }
        stack.get(stack.size() - 1).controller.restart().start();
        if (other.requestCode >= 0 && other.requester != null && !other.requester.isDestroyed()) {
            shadowOf(other.requester).internalCallDispatchActivityResult(null, other.requestCode, resultCode, data);
        }
        stack.get(stack.size() - 1).controller.resume();
        settle();
    }

    /**
     * The player switches to another app (a browser), unless one is on top already, and comes back; with none
     * of the app's screens left (its process ended, or its last screen closed), the launcher starts it.
     */
    public void returnToApp() {
        if (stack.isEmpty()) {
            Application app = RuntimeEnvironment.getApplication();
            outside = null;
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settle();
            return;
        }
        if (outside == null) {
            leave(new Screen(null, null, -1, null));
        }
        comeBack(Activity.RESULT_CANCELED, null);
    }

    /** The camera app on top takes a photo into the place it was given, or hands back a thumbnail. */
    public void photo() throws IOException {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        Uri output = outside == null || outside.intent == null ? null : outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            comeBack(Activity.RESULT_OK, new Intent().putExtra("data", picture));
            return;
        }
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        comeBack(Activity.RESULT_OK, null);
    }

    /** The picker on top hands back the file the player chose, as a content link whose type the resolver knows. */
    public void pick(String path) {
        File file = new File(path);
        Uri uri = new Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY).path(file.getAbsolutePath()).build();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        comeBack(Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The phone's back key: it leaves another app on top, else goes to the window on top that takes keys (a dialog first). */
    public void back() {
        if (outside != null) {
            comeBack(Activity.RESULT_CANCELED, null);
            return;
        }
        for (View root : roots()) {
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                continue;
            }
            long now = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            break;
        }
        settle();
    }

    /**
     * The player answers the system's permission request on top: "allow", "deny", or "never" (deny and don't
     * ask again); or, with permissions named, turns those on or off in the settings app.
     */
    public boolean answerPermissions(String answer, String... permissions) {
        for (String permission : permissions) {
            if (answer.equals("allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                neverAsk.remove(permission);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
            }
        }
        if (permissions.length > 0) {
            return true;
        }
        boolean answered = answerRequest(answer);
        settle();
        return answered;
    }

    /** Answers the newest request not answered yet, without letting time pass. */
    private boolean answerRequest(String answer) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answeredPermissions.contains(request)) {
                continue;
            }
            answeredPermissions.add(request);
            boolean allow = answer.equals("allow");
            int[] results = new int[request.requestedPermissions.length];
            for (String permission : request.requestedPermissions) {
                if (allow) {
                    shadowOf(activity.getApplication()).grantPermissions(permission);
                } else {
                    shadowOf(activity.getApplication()).denyPermissions(permission);
                    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
                    if (answer.equals("never")) {
                        neverAsk.add(permission);
                    }
                }
            }
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        return false;
    }

    /** A sensor reports a reading to the listeners registered for its type. */
    public void sensor(int type, float... values) {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        settle();
    }

    /** The battery reports its level (percent) and state (a BatteryManager.BATTERY_STATUS_* value). */
    public void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        settle();
    }

    /** The phone changes network: a ConnectivityManager.TYPE_* value, or -1 for none; the Wi-Fi entry follows. */
    public void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The player turns the phone to a Surface.ROTATION_* rotation: the display, the configuration and the gravity the accelerometer reads. */
    public void rotate(int rotation) {
        boolean landscape = rotation % 2 == 1;
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        shadowOf(((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(rotation);
        for (Screen screen : stack) {
            Activity before = screen.controller.get();
            if (lockedOrientation(before)) {
                continue;
            }
            screen.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            // an activity that doesn't handle the change itself is recreated: results go to the new one
            for (Screen started : stack) {
                started.requester = started.requester == before ? screen.controller.get() : started.requester;
            }
        }
        float gravity = rotation == 1 ? 9.8f : rotation == 3 ? -9.8f : 0f;
        sensor(Sensor.TYPE_ACCELEROMETER, gravity, landscape ? 0f : rotation == 0 ? 9.8f : -9.8f, 0f);
    }

    /** Whether the manifest fixes the activity's orientation (portrait or landscape), which then doesn't turn with the phone. */
    private static boolean lockedOrientation(Activity activity) {
        try {
            int orientation = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
            return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Firebase hands a new push token to each messaging service that the manifest declares. */
    public void pushToken(String token) {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseInstanceId.getInstance().setToken(token);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(event, 0)) {
            try {
                Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                ((FirebaseMessagingService) Robolectric.buildService(cls).create().get()).onNewToken(token);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /**
     * The visible texts of the page on top and the windows over it: "id: text" for text views (a hint in
     * brackets), "id: web URL" for web views, "[id]" for clickable views without text; with another app on
     * top, which app it is and what it was given.
     */
    public List<String> screenTexts() {
        List<String> lines = new ArrayList<>();
        if (outside != null) {
            lines.add(outside.intent == null ? "[home screen]" : "[other app] " + describe(outside.intent));
            return lines;
        }
        List<View> roots = top() == null ? new ArrayList<>() : roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            describe(roots.get(i), lines);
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
            CharSequence hint = ((TextView) view).getHint();
            lines.add((name == null ? "" : name + ": ") + text + (hint != null && (view instanceof EditText || text.length() == 0) ? " (" + hint + ")" : ""));
        } else if (view instanceof WebView) {
            lines.add((name == null ? "" : name + ": ") + "web " + ((WebView) view).getUrl());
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
