package com.pelvero.jz3d;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.eightdrought.EightdRoughtServer;

/**
 * The game's side of the start command: launches SplashActivity, follows it to GYMainActivity with the
 * server stand-in running, prints every UnitySendMessage, and reads one command a line:
 * an ISdkApi method and its arguments (what the C# side calls), "tap ID [N]", "type ID TEXT", "back",
 * "screen", "wait SECONDS", "quit".
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsoleSession {

    @Test
    public void play() throws Exception {
        EightdRoughtServer server = new EightdRoughtServer();
        server.addGame("1", "1");
        System.setProperty("eightdrought.base_url", server.start());
        UnityPlayer.setMessageListener((obj, method, param) ->
                System.out.println("[unity] " + obj + "." + method + "(" + param + ")"));
        ScreenDriver driver = new ScreenDriver();
        try {
            driver.launch(SplashActivity.class);
            print(driver);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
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
        }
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
            case "wait":
                driver.settle(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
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
