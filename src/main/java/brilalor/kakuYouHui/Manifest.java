/*
 * Declares the app's custom cloud-messaging permission name as a string constant.
 */
package brilalor.kakuYouHui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "brilalor.kakuYouHui.permission.C2D_MESSAGE";
    }
}
