/*
 * Static checks that throw at once on a bad value. Bad arguments and ranges throw
 * IllegalArgumentException, nulls throw NullPointerException and bad state throws
 * IllegalStateException. Checks that take a value return it unchanged, so they can wrap an
 * assignment.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The message goes through String.valueOf, so an object gives its toString and null gives
     * "null".
     */
    public static void checkArgument(boolean expression, @NonNull Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Both bounds are inclusive. Value 11 with range 0 to 10 and argName "count" throws "count is
     * out of range of [0, 10] (too high)", while 10 is returned. Locale.US keeps the numbers
     * formatted the same whatever the device locale.
     */
    public static int checkInRange(
            final int value,
            final int minInclusive,
            final int maxInclusive,
            @NonNull final String argName) {
        if (value < minInclusive) {
            throw new IllegalArgumentException(String.format(
                    Locale.US,
                    "%s is out of range of [%d, %d] (too low)",
                    argName,
                    minInclusive,
                    maxInclusive));
        } else if (value > maxInclusive) {
            throw new IllegalArgumentException(String.format(
                    Locale.US,
                    "%s is out of range of [%d, %d] (too high)",
                    argName,
                    minInclusive,
                    maxInclusive));
        }
        return value;
    }

    /**
     * Zero passes; only negative values throw.
     */
    @IntRange(from = 0)
    public static int checkNonNegative(final int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @IntRange(from = 0)
    public static int checkNonNegative(final int value, @Nullable final String msg) {
        if (value < 0) {
            throw new IllegalArgumentException(msg);
        }
        return value;
    }

    public static long checkNonNegative(final long value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static long checkNonNegative(final long value, @Nullable final String msg) {
        if (value < 0) {
            throw new IllegalArgumentException(msg);
        }
        return value;
    }


    @NonNull
    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable T reference, @NonNull Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else {
            return reference;
        }
    }

    /**
     * Throws with a null message.
     */
    public static void checkState(boolean expression) {
        checkState(expression, (String) null);
    }

    public static void checkState(boolean expression, @Nullable String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
