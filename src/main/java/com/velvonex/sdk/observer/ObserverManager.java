/*
 * Holds the process-wide list of IObserver instances and broadcasts each EventMessage to them in
 * registration order. The private constructor registers the default observers, and getInstance
 * creates the manager on first use. deleteObservers tears down both the list and the instance, so
 * the next getInstance rebuilds the defaults. Adding, removing and taking a snapshot all lock on
 * the instance.
 */
package com.velvonex.sdk.observer;

import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager implements IObservable {
    private static ObserverManager instance;
    private static List<IObserver> mObservers;

    private ObserverManager() {
        mObservers = new ArrayList<>();
        // Each observer is registered in its own try, so a class that cannot be found or
        // instantiated is skipped and the rest still register.
        try {
            // Registration order sets the notify order; AppsFlyerObserver must come before
            // VelvonexStatisticsObserver so the AppsFlyer uid is stored before it is read.
            addObserver((IObserver) Class.forName("com.velvonex.sdk.observer.AppsFlyerObserver").newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addObserver(new VelvonexStatisticsObserver());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addObserver((IObserver) Class.forName("com.velvonex.sdk.observer.GoogleAnalyticsObserver").newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            addObserver((IObserver) Class.forName("com.velvonex.sdk.observer.KaKaoObserver").newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls build only one instance.
     */
    public static synchronized ObserverManager getInstance() {
        if (instance == null) {
            instance = new ObserverManager();
        }
        return instance;
    }

    @Override
    public void addObserver(IObserver observer) {
        // Null is rejected, and an observer already in the list (compared by equals) is not added
        // a second time.
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    @Override
    public void deleteObserver(IObserver observer) {
        synchronized (this) {
            mObservers.remove(observer);
        }
    }

    @Override
    public void deleteObservers() {
        synchronized (this) {
            mObservers.clear();
            mObservers = null;
        }
        // Clearing instance makes the next getInstance run the constructor again, which builds a
        // new list with the default observers.
        instance = null;
    }

    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(EventMessage eventMessage) {
        // Copying the observers to notify to a different list allows mutation
        // to occur, even during notification.
        IObserver[] observers;
        synchronized (this) {
            int size = mObservers.size();
            observers = new IObserver[size];
            mObservers.toArray(observers);
        }

        // update runs outside the lock, so an observer that takes time, or calls addObserver or
        // deleteObserver, does so without holding the lock.
        for (IObserver observer : observers) {
            observer.update(this, eventMessage);
        }
    }

}
