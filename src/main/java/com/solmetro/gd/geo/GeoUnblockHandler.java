/*
 * Marker type with no members, implemented by GeoUnblockEnforcer, which holds the unblock logic.
 */
package com.solmetro.gd.geo;

public interface GeoUnblockHandler
{
}
