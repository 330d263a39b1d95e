/*
 * Keeps one global registry from source name to observer list. It delivers each event
 * synchronously on the caller's thread, in the order the observers registered.
 */
package com.rallaria.pandora.srp.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each event to the observers of its source's name.
 */
public class EventCenter {
    private static final Map<String, List<Event.Observer>> sObservers = new ConcurrentHashMap<>();

    public static void addObserver(String sourceName, Event.Observer observer) {
        // putIfAbsent and then get keep a single list per name even when two threads register at
        // once. The copy-on-write list lets notify iterate while other threads add.
        sObservers.putIfAbsent(sourceName, new CopyOnWriteArrayList<Event.Observer>());
        sObservers.get(sourceName).add(observer);
    }

    public static void notify(EventSource source, int id, Event.EventRank rank, Object... params) {
        // Observers are matched by name, so two EventSource objects with equal names share
        // observers. When nobody has registered for the name, no Event is built.
        List<Event.Observer> observers = sObservers.get(source.name);
        if (observers != null) {
            Event event = new Event(source, id, rank, params);
            for (Event.Observer observer : observers) {
                observer.onEvent(event);
            }
        }
    }
}
