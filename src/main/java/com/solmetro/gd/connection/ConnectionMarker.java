/*
 * Declares no members, so implementing it tags a type without adding behavior.
 */
package com.solmetro.gd.connection;

public interface ConnectionMarker {
}
