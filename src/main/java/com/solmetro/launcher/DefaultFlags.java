/*
 * Holds a single shared constant, the boxed Boolean false.
 */
package com.solmetro.launcher;

public final class DefaultFlags {

	public static final Boolean FALSE_VALUE = Boolean.FALSE;
}
