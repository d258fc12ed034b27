/*
 * Assembles the location stack in one constructor pass: location sources, battery, Wi-Fi and
 * system-service sensors, the decision and tracking objects, and the controllers that switch them.
 * The shared settings store f and the sources holder g are handed to most parts, so they all read
 * and write the same state. Objects that need the h handler are created before it exists and get
 * it only after h is built. After construction, a() and b() expose the sensor entry point and the
 * f_2 initializer, while c() and d() call b_ and c on the battery sensor, both broadcast receivers
 * and the wake locker.
 */
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.gimbal.android.util.b;
import com.gimbal.internal.m.a;
import com.gimbal.internal.timezone.TimeZoneChangeBroadcastReceiver;
import com.zalsavo.faar.service.WakeLocker;
import com.zalsavo.faar.service.d.d;
import com.zalsavo.faar.service.location.airplane.AirplaneModeBroadcastReceiver;
import com.zalsavo.faar.service.location.sensors.c;
import com.zalsavo.faar.service.location.sensors.e;
import com.zalsavo.faar.service.location.sensors.f;
import com.zalsavo.faar.service.location.sensors.impl.BatterySensorImpl;
import com.zalsavo.faar.service.location.sensors.impl.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the object graph necessary to provide location APIs for a Gimbal powered app.
 */
public final class LocationBuilder {

    private final Context a;
    private final b f;
    private final com.zalsavo.faar.service.location.b.a g;
    private final com.zalsavo.faar.service.location.b.b h_2;
    private final e i;
    private final h b;
    private BatterySensorImpl j;
    private final com.zalsavo.faar.service.location.sensors.impl.m k;
    private com.zalsavo.faar.service.b.b m_2;
    private AirplaneModeBroadcastReceiver t;
    private TimeZoneChangeBroadcastReceiver u;
    private WakeLocker v;
    private c q;
    private final f l;
    private com.zalsavo.faar.service.location.d.b o;
    private com.zalsavo.faar.service.location.sensors.b n;
    private final com.zalsavo.faar.service.location.d.i e;
    private com.zalsavo.faar.service.location.d.k p;
    private final f_2 r;
    private final com.zalsavo.faar.service.location.e.a c;
    private final com.zalsavo.faar.service.location.e.a d;
    private a w;
    private com.gimbal.internal.c.a.a x;
    private g_2 s;

    /**
     * Every field except the battery sensor and the receivers is set here; the order matters
     * because later objects take earlier ones as constructor arguments.
     */
    public LocationBuilder(Context context,
                           d settings,
                           com.zalsavo.faar.service.b.a.a.d placeEventHandler,
                           com.zalsavo.faar.service.b.c listenerRegistry,
                           com.zalsavo.faar.service.a.a serviceInfo,
                           com.qualcommlabs.usercontext.a.a.a userContext,
                           com.gimbal.internal.i.d scheduler,
                           com.gimbal.internal.i.a settingsNotifier,
                           a locationCallback,
                           com.gimbal.internal.c.a.a systemServices
                           ) {
        this.a = context;
        this.w = locationCallback;
        this.x = systemServices;
        // Shared store handed to the cell tower sensor, stale storage, scan callback, filters and
        // trackers below.
        f = new com.zalsavo.faar.service.d.a();
        g = new com.zalsavo.faar.service.location.b.a();

        // Both sources wrap the same g, and h_2 combines them for the stale tracker, the
        // controller q and the d.b object.
        com.zalsavo.faar.service.location.b.d tempLocationSource = new com.zalsavo.faar.service.location.b.d(g);
        com.zalsavo.faar.service.location.b.e locationSourceUserContext = new com.zalsavo.faar.service.location.b.e(g);
        h_2 = new com.zalsavo.faar.service.location.b.b(tempLocationSource, locationSourceUserContext);
        i = new com.zalsavo.faar.service.location.sensors.impl.h(new com.zalsavo.faar.service.location.sensors.impl.e(this.x, locationCallback));
        j = new BatterySensorImpl(context, scheduler);
        final WifiManager wifiManager = this.x.c();
        k = new com.zalsavo.faar.service.location.sensors.impl.m(wifiManager);
        l = new f(systemServices);
        c = new com.zalsavo.faar.service.location.e.a(settings, context);
        d = new com.zalsavo.faar.service.location.e.b();
        e = new com.zalsavo.faar.service.location.d.i(l, settings, c);
        com.zalsavo.faar.service.b_2 tempCellTowerSensor = new com.zalsavo.faar.service.b_2(context, f, this.x);
        com.zalsavo.faar.service.d.b staleLocationStorage = new com.zalsavo.faar.service.d.b(f);
        com.zalsavo.faar.service.location.sensors.impl.l sensorScanCallback = new com.zalsavo.faar.service.location.sensors.impl.l(f);
        // altScanFilter and staleLocation are two distinct c.c objects built from the same f and
        // g; each is registered with the scan callback, and only staleLocation is also given to
        // the displacement decision, the sensor entry point and the listeners.
        com.zalsavo.faar.service.location.c.c altScanFilter = new com.zalsavo.faar.service.location.c.c(f, g);
        sensorScanCallback.a(altScanFilter);
        com.zalsavo.faar.service.location.c.c staleLocation = new com.zalsavo.faar.service.location.c.c(f, g);
        sensorScanCallback.a(staleLocation);
        com.zalsavo.faar.service.location.c.a displacementDecision = new com.zalsavo.faar.service.location.c.a(f, staleLocation, g);
        q = new g(f, h_2, displacementDecision, placeEventHandler, listenerRegistry, userContext);
        sensorScanCallback.a(q);
        com.zalsavo.faar.service.location.d.e wifiScanner = new com.zalsavo.faar.service.location.d.e(k);
        // Only the Wi-Fi scanner is put in the recurring list handed to the location provider.
        List<com.zalsavo.faar.service.location.d.e> recurringSensors = new ArrayList<com.zalsavo.faar.service.location.d.e>();
        recurringSensors.add(wifiScanner);
        i positionLevelHandler = new i(context);
        com.zalsavo.faar.service.location.d.c staleLocationTracker = new com.zalsavo.faar.service.location.d.c(h_2, e);
        com.zalsavo.faar.service.location.sensors.impl.e locationStatusListener = new com.zalsavo.faar.service.location.sensors.impl.e(this.x, this.w);
        com.zalsavo.faar.service.location.sensors.impl.f locationProvider = new com.zalsavo.faar.service.location.sensors.impl.f(
                locationStatusListener, g, e, f, recurringSensors, staleLocationStorage, altScanFilter, c);
        // n wraps the provider; staleLocation and then the position level tracker are added to it
        // below.
        n = new com.zalsavo.faar.service.location.sensors.impl.b(locationProvider);
        n.a(staleLocation);
        o = new com.zalsavo.faar.service.location.d.b(staleLocationTracker, n, positionLevelHandler, f,
                h_2, listenerRegistry, userContext);
        com.zalsavo.faar.service.location.d.a locationSensorsSleeper = new com.zalsavo.faar.service.location.d.a(j, o);
        com.zalsavo.faar.service.location.d.l positionLevelTracker = new com.zalsavo.faar.service.location.d.l(k, sensorScanCallback,
                new com.zalsavo.faar.service.location.sensors.impl.i(), g, q, f);
        n.a(positionLevelTracker);
        com.zalsavo.faar.service.location.c.b locationStateProvider = new com.zalsavo.faar.service.location.c.b(q);
        com.zalsavo.faar.service.location.c.d locationListener = new com.zalsavo.faar.service.location.c.d(staleLocation, o);
        com.zalsavo.faar.service.location.d.j activator = new com.zalsavo.faar.service.location.d.j(o);
        p = new com.zalsavo.faar.service.location.d.k();
        com.zalsavo.faar.service.location.f.a batteryLevelListener = new com.zalsavo.faar.service.location.f.a(f, j);
        com.zalsavo.faar.service.location.a.a storageListener = new com.zalsavo.faar.service.location.a.a(staleLocationStorage);
        com.zalsavo.faar.service.location.c.e scanListener = new com.zalsavo.faar.service.location.c.e(staleLocation);
        com.zalsavo.faar.service.location.d.h configResultProcessor = new com.zalsavo.faar.service.location.d.h(locationCallback);
        // The initializer receives these eleven listeners in this exact order, starting with the
        // config result processor and ending with o.
        List<k> locationConfigurationListeners = new ArrayList<k>();
        locationConfigurationListeners.add(configResultProcessor);
        locationConfigurationListeners.add(p);
        locationConfigurationListeners.add(activator);
        locationConfigurationListeners.add(locationListener);
        locationConfigurationListeners.add(storageListener);
        locationConfigurationListeners.add(batteryLevelListener);
        locationConfigurationListeners.add(locationSensorsSleeper);
        locationConfigurationListeners.add(scanListener);
        locationConfigurationListeners.add(locationStateProvider);
        locationConfigurationListeners.add(positionLevelTracker);
        locationConfigurationListeners.add(o);
        com.zalsavo.faar.service.location.d.d cacheLocationState = new com.zalsavo.faar.service.location.d.d(f);
        com.zalsavo.faar.service.location.d.f locationSensorInitializer = new com.zalsavo.faar.service.location.d.f(locationConfigurationListeners, 
                o, cacheLocationState, c, d);
        // r is built before h because h takes r as its first argument.
        r = new f_2(locationSensorInitializer);
        b = new h(r, i, serviceInfo, tempCellTowerSensor, f, 
        		c, systemServices);
        // These six objects were created before h existed, so h is handed to them only now.
        activator.a(b);
        locationStateProvider.a(b);
        locationSensorsSleeper.a(b);
        batteryLevelListener.a(b);
        storageListener.a(b);
        scanListener.a(b);
        com.zalsavo.faar.service.location.d.h.a();
        // o and activator are grouped into one listener and registered with the shared registry.
        com.zalsavo.faar.service.b.b[] tempListenerArray = {o, activator};
        m_2 = new com.zalsavo.faar.service.c.a(tempListenerArray);
        listenerRegistry.a(m_2);
        // gController takes h and the i sensor, is handed to r, and is registered with the
        // registry as well.
        g_2 gController = new g_2(a, b, i, settingsNotifier);
        r.a(gController);
        s = gController;
        listenerRegistry.a(s);
        n.a(q);
        // The airplane mode receiver gets gController, so the field s must be set before this
        // line.
        t = new AirplaneModeBroadcastReceiver(scheduler, context, s);	    
        u = new TimeZoneChangeBroadcastReceiver(scheduler, context);
        // The wake locker is tied to h and tagged with the LOCATION value of m.
        v = new WakeLocker(b, m.LOCATION, scheduler, context, this.x);
        
    }

    /**
     * Returns the sensor entry point; the constructor always sets n, so the exception is only hit
     * if n is left null.
     */
    public final
    com.zalsavo.faar.service.location.sensors.b a() {
        if (n == null) {
            throw new IllegalStateException("Current Location must be initialized when LocationBuilder is " +
                    "created");
        }
        return n;
    }

    public final f_2 b() {
        return r;
    }

    /**
     * Calls b_ on the battery sensor, airplane receiver, time zone receiver and wake locker, in
     * that order.
     */
    public final void c() {
        j.b_();
        t.b_();
        u.b_();
        v.b_();
    }

    /**
     * Mirrors c(): calls c on the same four objects in the same order.
     */
    public final void d() {
        j.c();
        t.c();
        u.c();
        v.c();
    }
}
