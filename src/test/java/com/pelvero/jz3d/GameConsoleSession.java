package com.pelvero.jz3d;

import android.os.Bundle;

import com.android.billingclient.api.BillingStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.velvonex.example.VelvonexExampleActivity;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

import standin.eightdrought.EightdRoughtServer;
import standin.velvonex.VelvonexServer;

/**
 * The game's side of the start command: launches SplashActivity, follows it to GYMainActivity with the
 * server stand-in running, prints every UnitySendMessage, and reads one command a line:
 * an ISdkApi method and its arguments (what the C# side calls), "vx" and a VelvonexSDK method with its
 * arguments (on the Velvonex example game), "tap ID [N]", "type ID TEXT", "back", "screen",
 * "wait SECONDS", "quit".
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsoleSession {

    @Test
    public void play() throws Exception {
        EightdRoughtServer server = new EightdRoughtServer();
        server.addGame("1", "1");
        System.setProperty("eightdrought.base_url", server.start());
        VelvonexServer velvonexServer = new VelvonexServer("10001", "vx10001paysign");
        System.setProperty("velvonex.base_url", velvonexServer.start());
        BillingStandIn.addProduct("gem_60", "60 gems", 990000, "USD");
        velvonexServer.addProduct("gem_60", "gem_60");
        UnityPlayer.setMessageListener((obj, method, param) ->
                System.out.println("[unity] " + obj + "." + method + "(" + param + ")"));
        ScreenDriver driver = new ScreenDriver();
        try {
            driver.launch(SplashActivity.class);
            print(driver);
            BlockingQueue<String> lines = readLines();
            while (true) {
                String line = lines.poll(100, TimeUnit.MILLISECONDS);
                if (line == null) {
                    // no command yet: the app runs on while the player thinks
                    driver.settle(Duration.ofMillis(100));
                    print(driver);
                    continue;
                }
                line = line.trim();
                if (line.equals(END)) {
                    break;
                }
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    run(driver, line);
                } catch (Exception e) {
                    System.out.println("[error] " + e);
                }
                print(driver);
            }
        } finally {
            server.stop();
            velvonexServer.stop();
        }
    }

    private static final String END = "quit";

    /** Standard input, one line at a time, read on its own thread; END at the end of the input. */
    private static BlockingQueue<String> readLines() {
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
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    private static void print(ScreenDriver driver) {
        for (String line : driver.drainLog()) {
            System.out.println(line);
        }
    }

    private static void run(ScreenDriver driver, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String command = words[0];
        String rest = words.length > 1 ? words[1] : "";
        switch (command) {
            case "tap": {
                String[] args = rest.split("\\s+");
                boolean found = driver.tap(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
                System.out.println(found ? "[tapped] " + args[0] : "[no view] " + args[0]);
                return;
            }
            case "type": {
                String[] args = rest.split("\\s+", 2);
                boolean found = driver.type(args[0], args.length > 1 ? args[1] : "");
                System.out.println(found ? "[typed] " + args[0] : "[no field] " + args[0]);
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
                callVelvonex(driver, rest);
                return;
            case "wait":
                driver.pass(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                return;
            default:
                callSdkApi(driver, command, rest);
        }
    }

    /** Calls an ISdkApi method on GYBaseActivity.sdkApi by name; the last parameter takes the rest of the line. */
    private static void callSdkApi(ScreenDriver driver, String name, String rest) throws Exception {
        for (Method method : GYBaseActivity.sdkApi.getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] words = types.length == 0 ? new String[0] : rest.isEmpty() ? new String[]{""} : rest.split("\\s+", types.length);
            if (words.length != types.length) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = parse(types[i], words[i]);
            }
            Object result = method.invoke(GYBaseActivity.sdkApi, args);
            driver.settle();
            if (method.getReturnType() != void.class) {
                System.out.println("[return] " + result);
            }
            return;
        }
        System.out.println("[unknown] " + name);
    }

    private static VelvonexExampleActivity example;

    /** Calls a VelvonexSDK method by name on the example game, which starts on the first such call. */
    private static void callVelvonex(ScreenDriver driver, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String name = words[0];
        String rest = words.length > 1 ? words[1] : "";
        if (example == null) {
            example = driver.launch(VelvonexExampleActivity.class);
        }
        for (Method method : example.sdk.getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            int typed = 0;
            for (Class<?> type : types) {
                if (!type.isAssignableFrom(VelvonexExampleActivity.class) && type != ApiCallBack.class && type != Action.class) {
                    typed++;
                }
            }
            String[] given = typed == 0 ? new String[0] : rest.isEmpty() ? new String[]{""} : rest.split("\\s+", typed);
            if (given.length != typed) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0, w = 0; i < types.length; i++) {
                if (types[i].isAssignableFrom(VelvonexExampleActivity.class)) {
                    args[i] = example;
                } else if (types[i] == ApiCallBack.class) {
                    args[i] = (ApiCallBack<Object>) (code, result) ->
                            System.out.println("[velvonex] " + name + " " + code + " " + describe(result));
                } else if (types[i] == Action.class) {
                    args[i] = (Action) (code, granted, denied) ->
                            System.out.println("[velvonex] " + name + " " + code + " granted " + describe(granted) + " denied " + describe(denied));
                } else {
                    args[i] = parseVelvonex(name, types[i], given[w++]);
                }
            }
            Object result = method.invoke(example.sdk, args);
            driver.settle();
            if (method.getReturnType() != void.class) {
                System.out.println("[return] " + describe(result));
            }
            return;
        }
        System.out.println("[unknown] vx " + name);
    }

    private static Object parseVelvonex(String method, Class<?> type, String word) {
        if (type == List.class || type == ArrayList.class) {
            ArrayList<Object> list = new ArrayList<>();
            for (String item : word.split(",")) {
                list.add(method.equals("requestPermission") ? new PermissionParam(item, item) : item);
            }
            return list;
        } else if (type == Bundle.class) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(word).getAsJsonObject().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue().getAsString());
            }
            return bundle;
        } else if (type.isPrimitive() || type == String.class) {
            return parse(type, word);
        }
        return new Gson().fromJson(word, type);
    }

    private static String describe(Object value) {
        try {
            return value instanceof String ? (String) value : new Gson().toJson(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    private static Object parse(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }
}
