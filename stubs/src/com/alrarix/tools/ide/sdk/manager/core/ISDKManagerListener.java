/*
 * Stand-in for the maker's SDK manager listener (its SDK manager core can't be had).
 */
package com.alrarix.tools.ide.sdk.manager.core;

public interface ISDKManagerListener {

    enum EventType {
        /** The repository was loaded, or what is installed changed. */
        REFRESH_COMPLETE,
        /** SDKs were installed or updated; the IDE takes them up once restarted. */
        UPDATE_IDE_COMPLETE
    }

    class Event {
        private final EventType type;

        public Event(EventType type) {
            this.type = type;
        }

        public EventType getType() {
            return type;
        }
    }

    void handleEvent(Event event);
}
