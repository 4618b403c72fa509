/*
 * A subclass with no overrides, so every messaging callback falls back to
 * FirebaseMessagingService's own behavior.
 */
package com.common.lib;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
