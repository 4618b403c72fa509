/*
 * Subject of the observer pattern: holds registered IObserver instances and pushes updates to
 * them, with or without an EventMessage.
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

public interface IObservable {

    void addObserver(IObserver observer);

    void deleteObserver(IObserver observer);

    void deleteObservers();

    void notifyObservers();

    void notifyObservers(EventMessage eventMessage);

}
