/*
 * Holds one custom permission name as a string constant that code can reference.
 */
package com.cydevan.fusion.googleiap;

public final class Manifest {
    public static final class permission {
        /**
         * Callers compile this literal in directly, so changing it requires recompiling them.
         */
        public static final String C2D_MESSAGE = "com.cydevan.angrybirds.permission.C2D_MESSAGE";
    }
}
