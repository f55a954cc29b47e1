/*
 * Single-method listener through which a caller is handed an integer index.
 */
package app.callback;

public interface IndexCallback {
    void onIndex(int index);
}
