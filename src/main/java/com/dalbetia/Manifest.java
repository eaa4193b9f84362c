/*
 * Holds the custom permission name as a string constant.
 */
package com.dalbetia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalbetia.permission.C2D_MESSAGE";
    }
}
