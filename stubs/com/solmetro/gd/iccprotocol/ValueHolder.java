// Stand-in for the container SDK internal class com.solmetro.gd.iccprotocol.ValueHolder (not served by any registry).
package com.solmetro.gd.iccprotocol;

public class ValueHolder<T> {
    private T value;
    public ValueHolder() { }
    public ValueHolder(T value) { this.value = value; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
