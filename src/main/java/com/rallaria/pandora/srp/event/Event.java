/*
 * Immutable record that EventCenter builds once per notify call and hands unchanged to every
 * observer of the source. The params array is stored as given and is not copied.
 */
package com.rallaria.pandora.srp.event;

/**
 * One event: its source, id, rank and parameters.
 */
public class Event {
    public enum EventRank {
        NORMAL, IMPORTANT
    }

    public interface Observer {
        void onEvent(Event event);
    }

    public final EventSource source;
    public final int id;
    public final EventRank rank;
    public final Object[] params;

    public Event(EventSource source, int id, EventRank rank, Object[] params) {
        this.source = source;
        this.id = id;
        this.rank = rank;
        this.params = params;
    }
}
