/*
 * Turns a location transition into an OrganizationPlaceEvent kept in the store and into a b
 * message sent to each registered observer. a(l) records the event in the store and then notifies
 * observers, a() reads stored events back from that store, and a(observer) adds to the list that
 * the inner class walks when notifying.
 */
package com.zalsavo.faar.service.b.a.a;

import com.gimbal.internal.d_2;
import com.gimbal.internal.i.f;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.location.l;

import java.util.List;

public class e implements d {
    private static final com.gimbal.c.a a_4 = d_2.a(e.class.getName());

    private final c b_3;
    private final a c;
    
    /**
     * The store is kept as given, and a fresh observer list is created for each instance.
     */
    public e(c store) {
        this.b_3 = store;
        c = new a();
    }
    
    @Override
    public final List<OrganizationPlaceEvent> a() {
        return b_3.c();
    }

    @Override
    public final void a(l transition) {
        // Copies organization, place id, time and the transition type's enum name into the event
        // that gets stored.
        OrganizationPlace place = transition.a();
        Long id = place.getId();
        OrganizationPlaceEvent event = new OrganizationPlaceEvent();
        event.setOrganizationId(transition.b());
        event.setPlaceId(id);
        event.setTime(transition.d());
        event.setType(transition.c().name());

        b msg = new b();
        event.getOrganizationId();
        msg.a(event.getPlaceId());
        msg.b(event.getTime());
        
        // Only the type names AT and LEFT set a message type; any other name leaves it unset on
        // the message.
        if ("AT".equals(event.getType())) {
            msg.a(b.a.ARRIVE_EVENT);
        } else if ("LEFT".equals(event.getType())) {
            msg.a(b.a.DEPART_EVENT);
        }
        
        msg.a(place.getUuid());
        msg.a(transition.e());
        msg.b(transition.f());
        // The circle fence's uuid wins when a circle is present; otherwise the polygon is read, so
        // a place with neither fence throws a NullPointerException here.
        if (place.getGeoFenceCircle() != null) {
            msg.b(place.getGeoFenceCircle().getUuid());
        } else {
            msg.b(place.getGeoFencePolygon().getUuid());
        }
        
        // The event is stored before any observer is called.
        b_3.a(event);
        c.a(msg);
    }
    
    @Override
    public final void a(com.zalsavo.faar.service.b.a.a.a observer) {
        c.a(observer);
    }
    
    /**
     * Observer list based on f; a(b) iterates it to reach every registered observer.
     */
    public final class a extends f<com.zalsavo.faar.service.b.a.a.a> {
        protected a() {
            super();
        }

        protected final void a(b msg) {
            // Each observer runs inside its own try block, so one that throws does not stop the
            // loop.
            for (com.zalsavo.faar.service.b.a.a.a observer : this) {
                try {
                    observer.a(msg);
                } catch (Exception exception) {
                    // a failing observer does not keep the others from being notified
                    com.gimbal.c.a log = e.a_4;
                    (new Object[1])[0] = exception;
                }
            }
        }
    } 
}
