/*
 * Holds two custom permission names for this app package as string constants.
 */
package com.evviro.atschool;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.evviro.atschool.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.evviro.atschool.permission.C2D_MESSAGE";
    }
}
