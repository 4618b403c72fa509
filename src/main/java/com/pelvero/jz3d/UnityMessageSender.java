/*
 * Forwards string messages from Java to Unity game objects. The sendToSdk overloads target the
 * object named GameManager, and a null parameter is sent as an empty string.
 */
package com.pelvero.jz3d;

import com.unity3d.player.UnityPlayer;

public final class UnityMessageSender {

    public static void sendToSdk(String methodName, String param) {
        send("GameManager", methodName, param);
    }

    public static void sendToSdk(String methodName) {
        sendToSdk(methodName, "");
    }

    public static void send(String gameObject, String methodName, String param) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, param == null ? "" : param);
    }
}
