/*
 * Holds the package-specific C2D_MESSAGE permission name used for GCM push delivery to this app.
 */
package com.aldadex.halmstad;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.aldadex.halmstad.permission.C2D_MESSAGE";
    }
}
