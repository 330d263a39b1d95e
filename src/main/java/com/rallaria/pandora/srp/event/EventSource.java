package com.rallaria.pandora.srp.event;

/**
 * Where an event comes from, by name.
 */
public class EventSource {
    /**
     * Observers are found by this name, so sources with equal names share observers.
     */
    public final String name;

    public EventSource(String name) {
        this.name = name;
    }
}
