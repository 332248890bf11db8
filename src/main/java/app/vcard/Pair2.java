/*
 * Holds two nullable values in public mutable fields; the no-argument constructor leaves both
 * null.
 */
package app.vcard;

import androidx.annotation.Nullable;

public class Pair2<T, U> {

    public @Nullable T first;
    public @Nullable U second;

    public Pair2() {
    }

    public Pair2(@Nullable T first, @Nullable U second) {
        this.first = first;
        this.second = second;
    }
}
