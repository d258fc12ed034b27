package com.lormeno.mobileapp.components.framework.events;

import android.content.ContentValues;
import android.view.View;

import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import java.util.List;

/**
 * An event for the page, posted on the EventBus by its components. Types: 0 open a page or module,
 * 1 refresh the components, 2 a component has started, 3 dismiss the page, 4 sign in again,
 * 5 a click the page handles, 6 dismiss the page unless it was opened from a tab or the flyout.
 */
public class PageEvent {
    /**
     * The helpers in ComponentUtilities always pass the component id here.
     */
    public final String senderId;
    public final int type;
    private final PageEventData mData;

    public PageEvent( String senderId, int type, PageEventData data ) {
        this.senderId = senderId;
        this.type = type;
        this.mData = data;
    }

    public PageEventData getData() {
        return mData;
    }

    /**
     * Which fields are set depends on the constructor; the others stay null.
     */
    public static class PageEventData {
        /** The page or module to open. */
        public String mPageId;
        public String mComponentId;
        /** The values of the component that sent the event. */
        public ContentValues mComponentContentValues;
        /** The values handed to the page that is opened. */
        public ContentValues mPageContentValues;

        /**
         * Only the sender is set. This is used for events that open nothing, such as dismiss and
         * sign-in.
         */
        public PageEventData( String componentId ) {
            this.mComponentId = componentId;
        }

        /**
         * The opened page gets the component's values under the keys of urlArgs, or all of them
         * when urlArgs is null.
         */
        public PageEventData( String pageId, String componentId, ContentValues contentValues, ConfigRESTRequestUrlArgs urlArgs ) {
            this.mPageId = pageId;
            this.mComponentId = componentId;
            this.mComponentContentValues = contentValues;
            // Without urlArgs, the opened page gets the same ContentValues object the component
            // sent, not a copy, so a change on either side shows on both.
            this.mPageContentValues = ( urlArgs != null ) ? urlArgs.selectContentValues( contentValues ) : contentValues;
        }
    }

    /**
     * A click on a view of a component that has no action for it.
     */
    public static class PageClickData extends PageEventData {
        public final ViewInterface viewInterface;
        /**
         * The canvas of the component that was clicked.
         */
        public final List<View> layoutList;

        public PageClickData( String componentId, ContentValues contentValues, ViewInterface viewInterface, List<View> layoutList ) {
            // There is no page to open and there are no urlArgs, so the page values are the
            // component values themselves.
            super( null, componentId, contentValues, null );
            this.viewInterface = viewInterface;
            this.layoutList = layoutList;
        }
    }
}
