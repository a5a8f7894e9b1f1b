/*
 * Holds this package's permission name for cloud-to-device push messages as a constant.
 */
package com.dallevik.entretiempos;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dallevik.entretiempos.permission.C2D_MESSAGE";
    }
}
