package com.velvonex.sdk.observer;

/**
 * Event sent to the observers: what is the event code, obj its data (a Context, a HashMap or a
 * String, depending on the code).
 */
public class EventMessage {

    public int what;
    public Object obj;

    public EventMessage() {

    }

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
