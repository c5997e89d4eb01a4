package app.academy.core;

/**
 * Three separate callbacks for the main action, a retry and a reset. None of them carries
 * arguments.
 */
public interface ActionCallbacks {
    void onAction();
    void onRetry();
    void onReset();
}
