/*
 * Holds the app-specific permission name needed to receive GCM messages, as a constant.
 */
package kr.co.dortadex.fringej;

public final class Manifest {
    public static final class permission {
        /**
         * Required to receive GCM messages.
         */
        public static final String C2D_MESSAGE="kr.co.dortadex.fringej.permission.C2D_MESSAGE";
    }
}
