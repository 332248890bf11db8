/*
 * Abstract base type with a no-argument constructor and no state or behavior.
 */
package com.solmetro.gd.base;

public abstract class BaseComponent {

    public BaseComponent() {
    }
}
