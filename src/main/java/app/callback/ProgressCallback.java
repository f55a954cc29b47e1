/*
 * Listener with onProgress, which takes an integer position, and onComplete, which takes no
 * argument.
 */
package app.callback;

public interface ProgressCallback {
    void onProgress(int position);

    void onComplete();
}
