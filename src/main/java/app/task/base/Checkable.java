package app.task.base;

/**
 * A single validity check that implementers answer through isValid.
 */
public interface Checkable {
    boolean isValid();
}
