/*
 * Concrete subclass that adds nothing to BaseComponent, so it can be instantiated directly.
 */
package com.solmetro.gd.base;

public class DefaultComponent extends BaseComponent {
}
