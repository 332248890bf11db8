/*
 * Declares an empty final class with no fields or methods.
 */
package com.solmetro.gd.misc;

public final class ReservedMarker {}
