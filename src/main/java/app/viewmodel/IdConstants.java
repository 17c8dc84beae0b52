/*
 * Holds a single integer view identifier constant as a public static field.
 */
package app.viewmodel;

public final class IdConstants {
    public static final int viewId = 2131297340;
}
