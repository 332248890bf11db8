package app.task.base;

/**
 * A start and stop pair for components that run and can be halted.
 */
public interface Startable {
    void start();
    void stop();

}
