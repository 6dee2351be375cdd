/*
 * Holds permission name strings as constants in a nested class, for reference from code.
 */
package com.dalvavo.gofit2;

/* Compiler-generated class */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalvavo.gofit2.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dalvavo.gofit2.permission.MAPS_RECEIVE";
    }
}
