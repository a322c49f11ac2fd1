/*
 * Offers static precondition checks that throw NullPointerException or IllegalArgumentException,
 * with the message text taken from String.valueOf, so a null message becomes "null".
 */
package app.common.util;

public final class ArgumentChecks {

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private ArgumentChecks() { }

    public static void checkNotNull(Object reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    public static void checkArgument(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
