/*
 * Callback that receives a failure flag and a message when an operation ends.
 */
package app.callbacks;

public interface OperationCallback {
    void onComplete(boolean failed, String message);
}
