/*
 * The started flag set by c() and d(), the a() and b() callbacks and any change to the
 * allowGeofence setting all re-run one check, g(), which calls either the a or the b method on
 * both the handler and the sensors. The settings source registers this object in the constructor,
 * so changes are reported from construction onward.
 */
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.provider.Settings;

import com.a.a.b.f.b;
import com.gimbal.c.a;
import com.zalsavo.faar.service.location.sensors.e;

import java.util.ArrayList;

/**
 * Turns geofencing on or off depending on whether it is started, airplane mode is off
 * and geofencing is allowed.
 */
public class g_2 implements com.gimbal.internal.i.i, e_2 {
    private static final a a = com.gimbal.internal.d_2.a(g_2.class.getName());

    private final Context b;
    private final h d;
    private final e f;
    private com.gimbal.internal.i.a e;
    private final ArrayList<b> c;
    /**
     * Started flag; starts false, so geofencing stays off until c() is called.
     */
    private boolean g = false;

    public g_2(Context context, h locationHandler,
    		e sensors, com.gimbal.internal.i.a settings) {
        super();
        this.b = context;
        this.d = locationHandler;
        this.f = sensors;
        this.e = settings;
        this.e.a(this, "allowGeofence");
        this.c = new ArrayList<b>();
    }

    public final void c() {
        a log = a;

        g = true;
        g();
    }

    public final void d() {
        a log = a;

        g = false;
        g();
    }

    /**
     * Switches off when not started, when the system airplane setting is nonzero (read as 0 if
     * missing), or when e.l() is false; for example, started with airplane mode at 1 calls d.b()
     * and f.b().
     */
    private void g() {
        if (!g || android.provider.Settings.System.getInt(this.b.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0 || !e.l()) {
            d.b();
            f.b();
        } else {
            d.a();
            f.a();
        }
    }

    @Override
    public final void a() {
        g();
    }

    @Override
    public final void b() {
        g();
    }

    public final boolean e() {
        return g;
    }

    public final void f() {
        synchronized (c) {
            for (b listener : c) {
            }
        }
    }

	/**
	 * Setting changes under any other key are ignored.
	 */
	@Override
	public final void a(String key, Object newValue) {
		if ("allowGeofence".equals(key)) {
            g();
        }

	}
}
