package app.listener;

/**
 * These are three no-argument hooks, and nothing here enforces that onFinish follows onBegin.
 */
public interface TaskCallback {
    void onBegin();
    void onFinish();
    void onCancel();
}
