/*
 * Declares three fixed integer resource ids as compile-time constants that callers inline.
 */
package app.resources;

/** Android resource ids. */
public abstract class ResourceIds {
    public static final int idFirst = 2131297208;
    public static final int idSecond = 2131297431;
    public static final int idThird = 2131297433;
}
