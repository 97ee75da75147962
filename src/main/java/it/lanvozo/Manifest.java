/*
 * Holds permission name strings as compile-time constants, so other code can refer to them without
 * retyping the literals.
 */
package it.lanvozo;

public final class Manifest {
    /**
     * Callers reach these constants as Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String A4S_READ_DATABASE="it.lanvozo.provider.A4S_READ_DATABASE";
        public static final String A4S_WRITE_DATABASE="it.lanvozo.provider.A4S_WRITE_DATABASE";
        public static final String C2D_MESSAGE="it.lanvozo.permission.C2D_MESSAGE";
        public static final String A4S_SEND="it.lanvozo.permission.A4S_SEND";
    }
}
