/*
 * Compile-time boolean constants; because they are static final primitives with constant values,
 * Java inlines them into callers, so any code that reads them must be recompiled after a change.
 */
package app.common.util;

public class FeatureFlags {

    public static final boolean FLAG_A = false;

    public static final boolean FLAG_B = false;

    public static final boolean FLAG_C = true;

    public static final boolean FLAG_D = true;

    public static final boolean FLAG_E = true;

    public static final boolean FLAG_F = true;

    public static final boolean FLAG_G = false;

    public static final boolean FLAG_H = true;

    public static final boolean FLAG_I = false;

    public static final boolean FLAG_J = false;

    public static final boolean FLAG_K = false;

    public static final boolean FLAG_L = false;

}
