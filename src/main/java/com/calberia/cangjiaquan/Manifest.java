/*
 * Declares the custom permission name string for receiving push messages.
 */
package com.calberia.cangjiaquan;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.calberia.cangjiaquan.permission.MIPUSH_RECEIVE";
    }
}
