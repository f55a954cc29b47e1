/*
 * Callbacks for SuggestionTask, both run on the main thread: onStart before the request, then
 * onResult with its code.
 */
package app.core.callback;

/**
 * Receives the outcome of SuggestionTask: "1" when the server took the suggestion.
 */
public interface SuggestionCallback {
    void onStart();

    void onResult(String result);
}
