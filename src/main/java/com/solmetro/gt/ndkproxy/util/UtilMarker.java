/*
 * Empty class with no members or behaviour in this package.
 */
package com.solmetro.gt.ndkproxy.util;

public class UtilMarker {
}
