/*
 * Runs one long Robolectric test that plays the game from standard input until the input ends or
 * "quit" arrives. It starts two local servers and publishes their base URLs as system properties
 * before launching SplashActivity. It registers the same product ids with the billing client and
 * the payment server, and prints every Unity message. A daemon thread queues input lines; the loop
 * polls every 100 ms, so the app keeps running between commands. run handles player and phone
 * commands itself and passes method calls to call, which picks an overload by reflection and
 * builds its arguments from the words. After each step any process exit is handled and print
 * flushes new output, tracked by static counters.
 */
package com.pelvero.jz3d;

import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingStandIn;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.common.lib.BaseApi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvero.android.AndroidHelper;
import com.unity3d.player.UnityPlayer;
import com.velvonex.example.VelvonexExampleActivity;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

import standin.eightdrought.EightdRoughtServer;
import standin.velvonex.VelvonexServer;

/**
 * The game's side of the start command: launches SplashActivity, follows it to GYMainActivity with the
 * server stand-ins running, prints every UnitySendMessage, and reads one command a line (README lists them):
 * an ISdkApi method and its arguments (what the C# side calls), "vx" and a VelvonexSDK method with its
 * arguments (on the Velvonex example game), "server"/"vxserver" and an operator method, "it" and a method
 * of what the last call returned, the player's "tap", "type", "back", "home", "return", "screen", "wait",
 * "scroll", "swipe", the phone's "permission", "sensor", "battery", "network", "rotate", "pushtoken",
 * "cleardata", other apps' "photo" and "pick", "sdk" and "helper" calls, and "quit".
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsoleSession {

    @Test
    public void play() throws Exception {
        server = new EightdRoughtServer();
        server.addGame("1", "1");
        // The base URLs are set before anything is launched, so the app finds them when it first
        // starts.
        System.setProperty("eightdrought.base_url", server.start());
        velvonexServer = new VelvonexServer("10001", "vx10001paysign");
        System.setProperty("velvonex.base_url", velvonexServer.start());
        BillingStandIn.addProduct("gem_60", "60 gems", 990000, "USD");
        BillingStandIn.addProduct("gem_300", "300 gems", 4990000, "USD");
        velvonexServer.addProduct("gem_60", "gem_60");
        velvonexServer.addProduct("gem_300", "gem_300");
        // The listener is installed before launch, so messages sent during the splash are printed
        // too.
        UnityPlayer.setMessageListener((obj, method, param) -> {
            System.out.println("[unity] " + obj + "." + method + "(" + param + ")");
            if (method.equals("OnStopRecordCallBack")) {
                // the phone's microphone recorded that long into the file, which its media player then plays
                JsonObject record = JsonParser.parseString(param).getAsJsonObject();
                // ShadowMediaPlayer needs media info registered for a data source before that
                // source can be prepared. The path and duration from the callback are used so a
                // later playback of the recording works.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.get("path").getAsString()),
                        new ShadowMediaPlayer.MediaInfo(record.get("duration").getAsInt(), 0));
            }
        });
        ScreenDriver driver = new ScreenDriver();
        // The app ends its process with System.exit: the console takes that as the process's end and goes on.
        SecurityManager before = driver.catchExits();
        try {
            driver.launch(SplashActivity.class);
            System.out.println("[phone] game files in " + driver.top().getExternalFilesDir(null));
            print(driver);
            BlockingQueue<String> lines = readLines();
            while (true) {
                // poll returns null when no line arrived within 100 ms, and the null survives the
                // trim.
                String line = lines.poll(100, TimeUnit.MILLISECONDS);
                line = line == null ? null : line.trim();
                // END matches both a typed "quit" and the marker readLines adds when input ends.
                if (END.equals(line)) {
                    break;
                }
                // Blank lines are skipped without settling or printing.
                if ("".equals(line)) {
                    continue;
                }
                try {
                    if (line == null) {
                        // no command yet: the app runs on while the player thinks
                        driver.settle(Duration.ofMillis(100));
                    } else {
                        run(driver, line);
                    }
                } catch (Exception e) {
                    if (!driver.endProcessIfExited()) {
                        System.out.println("[error] " + (e instanceof InvocationTargetException ? e.getCause() : e));
                    }
                }
                // Exits are also checked when nothing was thrown here, for example during an idle
                // settle.
                driver.endProcessIfExited();
                print(driver);
            }
        } finally {
            // The old security manager is restored and both servers are stopped even if the loop
            // itself throws.
            System.setSecurityManager(before);
            server.stop();
            velvonexServer.stop();
        }
    }

    private static final String END = "quit";
    private static EightdRoughtServer server;
    private static VelvonexServer velvonexServer;

    /** Standard input, one line at a time, read on its own thread; END at the end of the input. */
    private static BlockingQueue<String> readLines() {
        // The queue is unbounded, so the reader never blocks on adding.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                System.out.println("[error] " + e);
            }
            // END is added after end of input and also after a read error, so the loop always
            // ends.
            lines.add(END);
        });
        // As a daemon, the reader still blocked in readLine does not keep the JVM alive after
        // "quit".
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /** How many of each stand-in's records have been printed: analytics, AppsFlyer, Adjust, Facebook app events, messaging topics. */
    private static final int[] printedRecords = new int[5];
    /** How many of the log lines under Unity's tag (logToNative) and of the keys Unity's player took have been printed. */
    private static int printedUnityLogs = 0;
    /**
     * Every key message is counted, but only lines starting with "key " are printed.
     */
    private static int printedUnityKeys = 0;

    private static void print(ScreenDriver driver) {
        for (String line : driver.drainLog()) {
            System.out.println(line);
        }
        // The names line up by index with printedRecords and with the record lists below.
        String[] names = {"analytics", "appsflyer", "adjust", "facebook", "messaging"};
        List<List<String>> records = Arrays.asList(FirebaseAnalytics.getLoggedEvents(), AppsFlyerLib.getLoggedEvents(),
                Adjust.getTrackedEvents(), AppEventsLogger.getLoggedEvents(), FirebaseMessaging.getTopicChanges());
        for (int i = 0; i < names.length; i++) {
            // Each list prints from its counter onward, so only records added since the last call
            // appear. Counters are never reset.
            for (; printedRecords[i] < records.get(i).size(); printedRecords[i]++) {
                System.out.println("[" + names[i] + "] " + records.get(i).get(printedRecords[i]));
            }
        }
        List<ShadowLog.LogItem> unityLogs = ShadowLog.getLogsForTag("Unity");
        for (; printedUnityLogs < unityLogs.size(); printedUnityLogs++) {
            ShadowLog.LogItem item = unityLogs.get(printedUnityLogs);
            // The Android log priority indexes the letter string, so Log.WARN, which is 5, prints
            // W.
            System.out.println("[log] Unity " + "??VDIWEA".charAt(item.type) + " " + item.msg);
        }
        List<ShadowLog.LogItem> playerLogs = ShadowLog.getLogsForTag("UnityPlayer");
        for (; printedUnityKeys < playerLogs.size(); printedUnityKeys++) {
            if (playerLogs.get(printedUnityKeys).msg.startsWith("key ")) {
                System.out.println("[unity] " + playerLogs.get(printedUnityKeys).msg);
            }
        }
    }

    private static void run(ScreenDriver driver, String line) throws Exception {
        // The first word is the command and rest keeps everything after it. An empty rest gives
        // args of one empty string.
        String[] words = line.split("\\s+", 2);
        String command = words[0];
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.split("\\s+");
        switch (command) {
            case "tap": {
                // an id name or a shown text, and which of them
                String[] target = rest.matches(".*\\s\\d+") ? rest.split("\\s+(?=\\d+$)") : new String[]{rest};
                View view = driver.find(target[0], target.length > 1 ? Integer.parseInt(target[1]) : 0);
                System.out.println((view == null ? "[no view] " : view.isEnabled() ? "[tapped] " : "[disabled] ") + target[0]);
                if (view != null) {
                    driver.tap(view);
                }
                return;
            }
            case "scroll": {
                View view = driver.find(args[0]);
                System.out.println((view == null ? "[no view] " : "[scrolled] ") + args[0]);
                if (view != null) {
                    driver.scroll(view, Integer.parseInt(args[1]));
                }
                return;
            }
            case "type": {
                // The field name is the first word, and the text keeps its inner spaces because
                // the split stops at two parts.
                String[] field = rest.split("\\s+", 2);
                boolean found = driver.type(field[0], field.length > 1 ? field[1] : "");
                System.out.println(found ? "[typed] " + field[0] : "[no field] " + field[0]);
                return;
            }
            case "back":
                driver.back();
                return;
            case "screen":
                System.out.println("[top] " + (driver.top() == null ? "-" : driver.top().getClass().getSimpleName()));
                for (String text : driver.screenTexts()) {
                    System.out.println("  " + text);
                }
                return;
            case "vx":
                // An already open example activity is reused. Calls go to its sdk's runtime class,
                // so methods beyond the declared type are found.
                example = driver.find(VelvonexExampleActivity.class);
                if (example == null) {
                    example = driver.launch(VelvonexExampleActivity.class);
                }
                call(driver, example.sdk.getClass(), example.sdk, rest);
                return;
            case "sdk":
                call(driver, BaseApi.class, UserSystemImpl.getInstance().baseChildApi, rest);
                return;
            case "helper":
                // With a null target, call considers only static methods.
                call(driver, AndroidHelper.class, null, rest);
                return;
            case "server":
                call(driver, server.getClass(), server, rest);
                return;
            case "vxserver":
                call(driver, velvonexServer.getClass(), velvonexServer, rest);
                return;
            case "it":
                // When nothing has been kept, Object with a null target matches no method and
                // prints "[unknown]".
                call(driver, lastReturned == null ? Object.class : lastReturned.getClass(), lastReturned, rest);
                return;
            case "wait":
                // Seconds become milliseconds: "1.5" passes 1500 ms. It settles only when pass
                // returns true.
                if (driver.pass(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)))) {
                    // what the time started (an alarm's screen) comes up as after any command
                    driver.settle();
                }
                return;
            case "permission":
                System.out.println(driver.answerPermissions(args[0], Arrays.copyOfRange(args, 1, args.length)) ? "[answered] " + rest : "[no request]");
                return;
            case "photo":
                driver.photo();
                return;
            case "pick":
                driver.pick(rest);
                return;
            case "home":
                driver.home();
                return;
            case "return":
                driver.returnToApp();
                return;
            case "swipe":
                driver.endProcess();
                return;
            case "cleardata":
                driver.clearData();
                return;
            case "sensor": {
                float[] values = new float[args.length - 1];
                for (int i = 1; i < args.length; i++) {
                    values[i - 1] = Float.parseFloat(args[i]);
                }
                // Any sensor name other than "gyroscope" sends accelerometer values.
                driver.sensor(args[0].equals("gyroscope") ? Sensor.TYPE_GYROSCOPE : Sensor.TYPE_ACCELEROMETER, values);
                return;
            }
            case "battery":
                // A missing or unknown status word means discharging.
                driver.battery(Integer.parseInt(args[0]), args.length < 2 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : args[1].equals("charging") ? BatteryManager.BATTERY_STATUS_CHARGING
                        : args[1].equals("full") ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_DISCHARGING);
                return;
            case "network":
                // Any word other than wifi or mobile passes -1.
                driver.network(rest.equals("wifi") ? ConnectivityManager.TYPE_WIFI : rest.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : -1);
                return;
            case "rotate":
                // Degrees become a Surface rotation: 270 gives 3, and 450 gives 5 % 4 = 1.
                driver.rotate(Integer.parseInt(rest) / 90 % 4);
                return;
            case "pushtoken":
                driver.pushToken(rest);
                return;
            default:
                // The whole line, command included, names the ISdkApi method. Before sdkApi
                // exists, the Object fallback prints "[unknown]".
                call(driver, GYBaseActivity.sdkApi == null ? Object.class : GYBaseActivity.sdkApi.getClass(), GYBaseActivity.sdkApi, line);
        }
    }

    /**
     * Set by "vx", and supplied by call wherever a method takes the activity, except for BaseApi
     * methods.
     */
    private static VelvonexExampleActivity example;
    /** What the last call returned, whose methods "it" calls. */
    private static Object lastReturned;

    /**
     * Calls a public method of the type by name on the target (null for a static method), as the game or the
     * operator does: of its overloads, the one whose parameters the given words fill, else the one with most
     * parameters, its last taking the rest of the line. The activity, callbacks, listeners and permission
     * actions are supplied, and print what they get. Object's own methods are not called, and what a call
     * returns of classes, class loaders and reflection is not kept for "it".
     */
    private static void call(ScreenDriver driver, Class<?> type, Object target, String line) throws Exception {
        // Here given counts the words after the name, and typed counts the parameters that words
        // must fill rather than ones supplied here. A method fits when typed equals given, when it
        // has fewer typed parameters than words (the last takes the rest), or when it has one
        // typed parameter and no words (it gets ""). For "login a b c" with login(String) and
        // login(String,String), the second wins and gets "a" and "b c". Once an exact fit is
        // chosen, only another exact fit replaces it.
        String[] words = line.split("\\s+", 2);
        String name = words[0];
        String rest = words.length > 1 ? words[1] : "";
        int given = rest.isEmpty() ? 0 : rest.split("\\s+").length;
        Method chosen = null;
        int chosenTyped = -1;
        for (Method method : type.getMethods()) {
            if (method.getDeclaringClass() == Object.class || (target == null && !Modifier.isStatic(method.getModifiers()))) {
                continue;
            }
            int typed = 0;
            for (Class<?> parameter : method.getParameterTypes()) {
                typed += supplied(parameter) ? 0 : 1;
            }
            boolean fits = typed == given || (typed > 0 && typed < given) || (typed == 1 && given == 0);
            if (method.getName().equals(name) && fits && (chosenTyped != given && typed > chosenTyped || typed == given)) {
                chosen = method;
                chosenTyped = typed;
            }
        }
        if (chosen == null) {
            System.out.println("[unknown] " + name);
            return;
        }
        Class<?>[] types = chosen.getParameterTypes();
        // The split limit of chosenTyped leaves the rest of the line in the last word.
        String[] typedWords = chosenTyped == 0 ? new String[0] : given == 0 ? new String[]{""} : rest.split("\\s+", chosenTyped);
        Object[] args = new Object[types.length];
        for (int i = 0, w = 0; i < types.length; i++) {
            if (supplied(types[i]) && types[i].isAssignableFrom(VelvonexExampleActivity.class)) {
                // Calls on the example game get the example activity; sdk calls and calls before
                // any "vx" get the top activity.
                args[i] = example != null && type != BaseApi.class ? example : driver.top();
            } else if (types[i] == ApiCallBack.class) {
                args[i] = (ApiCallBack<Object>) (code, result) ->
                        System.out.println("[velvonex] " + name + " " + code + " " + describe(result));
            } else if (types[i] == Action.class) {
                args[i] = (Action) (code, granted, denied) ->
                        System.out.println("[velvonex] " + name + " " + code + " granted " + describe(granted) + " denied " + describe(denied));
            } else if (types[i].getName().startsWith(LISTENERS)) {
                // Object methods are answered in the proxy without printing: equals is identity,
                // hashCode 0 and toString the called method's name. Each listener method prints
                // its name and arguments and returns null.
                args[i] = Proxy.newProxyInstance(types[i].getClassLoader(), new Class<?>[]{types[i]}, (proxy, method, values) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == values[0] : method.getName().equals("hashCode") ? 0 : name;
                    }
                    System.out.println("[eightdrought] " + name + " " + method.getName() + " " + describe(values == null ? new Object[0] : values));
                    return null;
                });
            } else {
                // A word starting with "[" is read as JSON against the generic parameter type, so
                // a List<String> gets String elements. Only typed parameters consume words.
                args[i] = typedWords[w].startsWith("[") ? new Gson().fromJson(typedWords[w++], chosen.getGenericParameterTypes()[i])
                        : parse(name, types[i], typedWords[w++]);
            }
        }
        Object result = chosen.invoke(target, args);
        // Settling before printing the return lets work the call posted run and print first.
        driver.settle();
        if (chosen.getReturnType() != void.class) {
            System.out.println("[return] " + describe(result));
            boolean reflective = result instanceof Class || result instanceof ClassLoader || result instanceof AccessibleObject;
            // A null or reflective result leaves the previous lastReturned in place.
            lastReturned = result == null || reflective ? lastReturned : result;
        }
    }

    /** The package of the eightdrought SDK's listeners, which "sdk" calls are given and which print what they get. */
    private static final String LISTENERS = "com.common.lib.eightdroughtlistener.";

    private static boolean supplied(Class<?> type) {
        // Object is excluded, or every Object parameter would be filled with the activity instead
        // of a word.
        return (type != Object.class && type.isAssignableFrom(VelvonexExampleActivity.class)) || type == ApiCallBack.class || type == Action.class
                || type.getName().startsWith(LISTENERS);
    }

    private static Object parse(String method, Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == String.class || type == Object.class) {
            return word;
        } else if (type == List.class || type == ArrayList.class) {
            ArrayList<Object> list = new ArrayList<>();
            // Lists are comma-separated; for requestPermission each item becomes a PermissionParam
            // with the item as both values.
            for (String item : word.split(",")) {
                list.add(method.equals("requestPermission") ? new PermissionParam(item, item) : item);
            }
            return list;
        } else if (type == Bundle.class) {
            Bundle bundle = new Bundle();
            // A JSON object becomes a Bundle. 3 is put as int; 3000000000 overflows the int cast
            // and is put as long; 1.5 is put as double. Booleans stay booleans, and nested values
            // are stored as their JSON text.
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(word).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    double number = value.getAsDouble();
                    if (number == (int) number) {
                        bundle.putInt(entry.getKey(), (int) number);
                    } else if (number == (long) number) {
                        bundle.putLong(entry.getKey(), (long) number);
                    } else {
                        bundle.putDouble(entry.getKey(), number);
                    }
                } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                    bundle.putBoolean(entry.getKey(), value.getAsBoolean());
                } else {
                    bundle.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            return bundle;
        }
        // Any other type is parsed as JSON by Gson.
        return new Gson().fromJson(word, type);
    }

    private static String describe(Object value) {
        try {
            // Strings print without quotes. Values Gson cannot serialize fall back to
            // String.valueOf.
            return value instanceof String ? (String) value : new Gson().toJson(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
