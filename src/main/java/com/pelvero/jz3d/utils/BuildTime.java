/*
 * Holds one constant string, named as a build time.
 */
package com.pelvero.jz3d.utils;

public final class BuildTime {
    public static final String time = "20200413203621";
}
