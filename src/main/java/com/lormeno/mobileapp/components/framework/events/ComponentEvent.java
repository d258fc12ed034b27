package com.lormeno.mobileapp.components.framework.events;

import android.content.ContentValues;

/**
 * An event for the components of a page, posted on the EventBus. Types: 0 load, 1 refresh,
 * 2 dismiss the page, 3 ask for (or answer with) content values, 4 delete, 5 submit, 6 reset.
 */
public class ComponentEvent {
    /**
     * processEvent skips an event whose sender is the receiving component.
     */
    public final String senderId;
    public final int type;
    /**
     * Null means the event is for every component.
     */
    private final ComponentEventData mData;

    /**
     * An event without data reaches every component.
     */
    public ComponentEvent( String senderId, int type ) {
        this( senderId, type, null );
    }

    public ComponentEvent( String senderId, int type, ComponentEventData data ) {
        this.senderId = senderId;
        this.type = type;
        this.mData = data;
    }

    /**
     * Null when the event is for every component.
     */
    public ComponentEventData getData() {
        return mData;
    }

    /**
     * The component the event is for, and the values or object it carries.
     */
    public static class ComponentEventData {
        public final String componentId;
        public final ContentValues contentValues;
        public final Object object;

        public ComponentEventData( String componentId, ContentValues contentValues ) {
            this.componentId = componentId;
            this.contentValues = contentValues;
            // Exactly one of contentValues and object is set. A bare null argument picks this
            // constructor, because ContentValues is the more specific type.
            this.object = null;
        }

        public ComponentEventData( String componentId, Object object ) {
            this.componentId = componentId;
            this.contentValues = null;
            this.object = object;
        }
    }
}
