/*
 * Keeps one lazily created shared instance holding a list of observers, which starts with an
 * account observer and a pay observer, and broadcasts EventMessage objects to them.
 * sendEventMessage and sendLoginSuccessEvent wrap an event code and a Context into a message and
 * hand it to notifyObservers. notifyObservers copies the list under the instance lock, then calls
 * each observer's update outside the lock. deleteObservers drops both the list and the instance,
 * so the next getInstance builds a new one seeded with the two default observers.
 */
package com.velvonex.sdk.event;

import android.content.Context;

import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.observer.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 被观察者（观察者模式)
 */
public class EventObservable implements IObservable {

    /**
     * Created on the first getInstance call and reset to null by deleteObservers.
     */
    private static EventObservable instance;
    // observers 用来保存注册的观察者对象
    private static List<IObserver> mObservers;

    private EventObservable() {
        mObservers = new ArrayList<>();
        mObservers.add(new AccountEventObserver());
        mObservers.add(new PayEventObserver());
    }


    public static EventObservable getInstance() {
        if (instance == null) {
            instance = new EventObservable();
        }
        return instance;
    }

    @Override
    public void addObserver(IObserver observer) {
        // Rejecting null here keeps notifyObservers from calling update on a null entry.
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            // The contains check, which uses equals, keeps an observer from being stored twice, so
            // it gets one update per notification.
            if (!mObservers.contains(observer))
                mObservers.add(observer);
        }
    }

    /**
     * Removal is synchronized, like addObserver and notifyObservers.
     */
    @Override
    public void deleteObserver(IObserver observer) {
        synchronized (this) {
            mObservers.remove(observer);
        }
    }

    @Override
    public void deleteObservers() {
        mObservers.clear();
        mObservers = null;
        // With instance null, the next getInstance call rebuilds the object and its default
        // observer list.
        instance = null;
    }

    @Override
    public void notifyObservers() {
        // Observers receive a null message on this path, so their update must accept null.
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(EventMessage message) {
        IObserver[] observers;
        int size;
        // Snapshotting into an array lets observers add or remove observers during update without
        // affecting the current pass, and update runs without holding the lock.
        synchronized (this) {
            size = mObservers.size();
            observers = new IObserver[size];
            mObservers.toArray(observers);
        }
        for (int i = 0; i < size; i++) {
            observers[i].update(this, message);
        }
    }

    public void sendEventMessage(int eventCode, Context context) {
        notifyObservers(new EventMessage(eventCode, context));
    }

    public void sendLoginSuccessEvent(Context context, int lastId, int loginId) {
        // -1 means no match; any pair not listed below, e.g. lastId 5, sends no event.
        int eventNumber = -1;
        // lastId selects the login channel (0 email, 1 guest, 2 facebook, 3 google, 4 naver, 6
        // huawei, 7 kakao) and loginId selects new (1), old (2) or switch (3); e.g. lastId 3 with
        // loginId 2 yields OLD_LOGIN_GOOGLE.
        if (lastId == 1 && loginId == 1) {//游客登录 新
            eventNumber = AccountEvent.Code.NEW_LOGIN_GUEST;
        } else if (lastId == 3 && loginId == 1) {//谷歌登录 新
            eventNumber = AccountEvent.Code.NEW_LOGIN_GOOGLE;
        } else if (lastId == 2 && loginId == 1) {//facebook登录 新
            eventNumber = AccountEvent.Code.NEW_LOGIN_FACEBOOK;
        } else if (lastId == 0 && loginId == 1) {//邮箱登录 新
            eventNumber = AccountEvent.Code.NEW_LOGIN_MEMBER;
        } else if (lastId == 1 && loginId == 2) {//游客登录 老
            eventNumber = AccountEvent.Code.OLD_LOGIN_GUEST;
        } else if (lastId == 3 && loginId == 2) {//谷歌登录 老
            eventNumber = AccountEvent.Code.OLD_LOGIN_GOOGLE;
        } else if (lastId == 2 && loginId == 2) {//facebook登录 老
            eventNumber = AccountEvent.Code.OLD_LOGIN_FACEBOOK;
        } else if (lastId == 0 && loginId == 2) {//邮箱登录 老
            eventNumber = AccountEvent.Code.OLD_LOGIN_MEMBER;
        } else if (lastId == 2 && loginId == 3) {//切换facebook账号
            eventNumber = AccountEvent.Code.CHANGE_FACEBOOK;
        } else if (lastId == 3 && loginId == 3) {//切换google账号
            eventNumber = AccountEvent.Code.CHANGE_GOOGLE;
        } else if (lastId == 0 && loginId == 3) {//切换邮箱账号
            eventNumber = AccountEvent.Code.CHANGE_EMAIL;
        } else if (lastId == 4 && loginId == 1) {//navaer 新
            eventNumber = AccountEvent.Code.NEW_LOGIN_NAVER;
        } else if (lastId == 4 && loginId == 2) {//naver 老
            eventNumber = AccountEvent.Code.OLD_LOGIN_NAVER;
        } else if (lastId == 4 && loginId == 3) {//切换naver账号
            eventNumber = AccountEvent.Code.CHANGE_NAVER;
        } else if (lastId == 1 && loginId == 3) { //切换游客
            eventNumber = AccountEvent.Code.CHANGE_GUEST;
        }else if(lastId == 6 && loginId == 1){ //华为
            eventNumber = AccountEvent.Code.NEW_LOGIN_HUAWEI;
        }else if(lastId == 6 && loginId == 2){ //华为
            eventNumber = AccountEvent.Code.OLD_LOGIN_HUAWEI;
        }else if(lastId == 6 && loginId == 3){ //华为
            eventNumber = AccountEvent.Code.CHANGE_HUAWEI;
        }else if(lastId == 7 && loginId == 1){ //kakao
            eventNumber = AccountEvent.Code.NEW_LOGIN_KAKAO;
        }else if(lastId == 7 && loginId == 2){ //kakao
            eventNumber = AccountEvent.Code.OLD_LOGIN_KAKAO;
        }else if(lastId == 7 && loginId == 3){ //kakao
            eventNumber = AccountEvent.Code.CHANGE_KAKAO;
        }
        if (eventNumber != -1) {
            notifyObservers(new EventMessage(eventNumber, context));
        }
    }
//他自己是提供了一个方法 就是addObserver 可以吧观察者添加进来
}
