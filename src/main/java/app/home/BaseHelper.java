/*
 * Declares an empty abstract class that has no fields or methods.
 */
package app.home;

public abstract class BaseHelper {
}
