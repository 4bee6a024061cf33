/*
 * Exposes the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.calnerel.myguzheng;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calnerel.myguzheng.permission.C2D_MESSAGE";
    }
}
