// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). The token
// is the stand-in FirebaseInstanceId's. Topic subscriptions are kept in memory (getSubscribedTopics, for
// the tests), and each change is recorded for the start command to print (getTopicChanges).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9_.~%-]{1,900}");
    private static final String TOPIC_PREFIX = "/topics/";

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();
    private static final List<String> topicChanges = new ArrayList<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }

    public Task<String> getToken() {
        return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
    }

    /** A failed task (IllegalArgumentException) for a topic name FCM does not accept. */
    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.add(name);
            topicChanges.add("subscribe " + name);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.remove(name);
            topicChanges.add("unsubscribe " + name);
        }
        return Tasks.forResult(null);
    }

    /** Test hook: the topics this app is subscribed to, in the order subscribed. */
    public static Set<String> getSubscribedTopics() {
        FirebaseMessaging messaging = getInstance();
        synchronized (messaging.topics) {
            return new LinkedHashSet<>(messaging.topics);
        }
    }

    /** Start hook: each subscription and unsubscription, in order. */
    public static List<String> getTopicChanges() {
        synchronized (getInstance().topics) {
            return new ArrayList<>(topicChanges);
        }
    }

    /** The topic without the old "/topics/" prefix; null when it is not a valid name. */
    private static String topicName(String topic) {
        if (topic != null && topic.startsWith(TOPIC_PREFIX)) {
            topic = topic.substring(TOPIC_PREFIX.length());
        }
        return topic != null && TOPIC_NAME.matcher(topic).matches() ? topic : null;
    }
}
