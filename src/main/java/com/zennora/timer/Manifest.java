/*
 * Declares a nested permission holder with one permission-name string, shaped like Android's
 * generated Manifest class.
 */
package com.zennora.timer;

public final class Manifest {

    /* Permission definitions */

    public static final class permission {

        public static final String C2D_MESSAGE =
                "timer.wifi.com.wifi.permission.C2D_MESSAGE";
    }
}
