/*
 * Holds four String constants naming user types; the class has no instance state or methods.
 */
package com.evviro.atschool.Models;

public class UserType {



    public static final String TYPE_PARENT="parent";
    public static final String TYPE_DISTRICT="d";
    public static final String TYPE_REP="r";
    public static final String TYPE_STUDENT="std";
}
