/*
 * Generated-style constant holder for the app's C2D_MESSAGE permission name.
 */
package com.lormeno.mobileapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lormeno.mobileapp.permission.C2D_MESSAGE";
    }
}
