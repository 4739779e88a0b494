/*
 * Holds a single permission-name string constant, nested under the permission class.
 */
package com.lanravel.android;

public final class Manifest {

    public static final class permission {
        public static final String android = "getui.permission.GetuiService.com.lanravel.android";
    }
}
