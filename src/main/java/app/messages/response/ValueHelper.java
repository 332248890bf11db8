/*
 * Static helpers that each return their argument unchanged; the Long and String versions hand back
 * the same reference rather than a copy, and null passes straight through.
 */
package app.messages.response;

public class ValueHelper
{
    protected static int toIntValue(final int value) {
        return value;
    }

    protected static Long toLongValue(final Long value) {
        return value;
    }

    protected static String toStringValue(final String value) {
        return value;
    }

    protected static boolean toBooleanValue(final boolean value) {
        return value;
    }

    /**
     * The Copy variants behave exactly like the Value variants above.
     */
    protected static int toIntCopy(final int value) {
        return value;
    }

    protected static Long toLongCopy(final Long value) {
        return value;
    }

    protected static String toStringCopy(final String value) {
        return value;
    }

    protected static boolean toBooleanCopy(final boolean value) {
        return value;
    }
}
