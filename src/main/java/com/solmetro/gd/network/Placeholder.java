/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.solmetro.gd.network;

public class Placeholder {}
